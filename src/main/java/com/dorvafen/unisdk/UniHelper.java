/*
 * Holds one optional IHelper plugin in a lazily created singleton and forwards float-view show and
 * hide requests to it.
 */
package com.dorvafen.unisdk;

public class UniHelper {

    private static UniHelper instance;

    public static UniHelper getInstance() {

        if (instance == null) {
            instance = new UniHelper();
        }

        return instance;
    }

    private IHelper helperPlugin;

    public void hideFloatView() {

        // Until setPugin supplies a plugin, or after setPugin(null), both show and hide do
        // nothing.
        if (helperPlugin != null) {
            helperPlugin.hideFloatView();
        }
    }

    public void setPugin(IHelper helperPlugin) {

        this.helperPlugin = helperPlugin;
    }

    public void showFloatView() {

        if (helperPlugin != null) {
            helperPlugin.showFloatView();
        }
    }
}
