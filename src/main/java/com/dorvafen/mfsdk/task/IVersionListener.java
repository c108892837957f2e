/*
 * Callback an update prompt invokes when the user postpones updating.
 */
package com.dorvafen.mfsdk.task;

public interface IVersionListener {
    void onVersionOK();
}
