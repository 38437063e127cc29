// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: told when a save is done (null: saved).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
