// Stand-in for the Linka kit's widget.LocksController: holds the controller of the lock being worked with.
package com.pritazo.linkaapikit.module.widget;

public class LocksController {
    public static LockController currentLockController;
}
