/*
 * Single no-argument action, passed to ViewUtils.bindItem for the main screen's mode rows.
 */
package com.telrarex.flashlight.view;

public interface ActionCallback {
    void onAction();
}
