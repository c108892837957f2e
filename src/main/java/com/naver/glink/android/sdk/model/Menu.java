/*
 * Board with an id and name; Gson fills it from CafeResponse.menus, and ArticlesFragment builds
 * one from its current id and name to scope a search.
 */
package com.naver.glink.android.sdk.model;

/**
 * 카페 게시판.
 */
public class Menu extends BaseModel {
    private int menuId;
    private String menuName;
    private String menuType;

    public Menu(int menuId, String menuName) {
        this.menuId = menuId;
        this.menuName = menuName;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * Lists show the name.
     */
    @Override
    public String toString() {
        return menuName;
    }
}
