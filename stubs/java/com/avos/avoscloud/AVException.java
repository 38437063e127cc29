// Stand-in for LeanCloud's old Android SDK (com.avos.avoscloud), which no registry serves: a failed save.
package com.avos.avoscloud;

public class AVException extends Exception {
}
