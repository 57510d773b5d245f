/*
 * Stand-in for nekocode's RxLifecycle cn.nekocode.rxlifecycle.LifecycleEvent: the screen events a
 * stream can be disposed at (see RxLifecycle).
 */
package cn.nekocode.rxlifecycle;

public enum LifecycleEvent {
    START, RESUME, PAUSE, STOP, DESTROY
}
