/*
 * Keeps a process-wide stack of live Activities that callers push and remove. It finishes them one
 * at a time, all but those of one class, or all at once before ending the process. The stack is a
 * static field guarded by synchronizing on it, and nested calls such as finishAllActivities into
 * finishTopActivity rely on Java monitors being reentrant. Reading the top with lastElement
 * requires a non-empty stack, because Stack.lastElement throws NoSuchElementException otherwise.
 */
package com.dortaria.frame.androidframe.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity的管理类，可用于结束Activity，同时也能退出应用。
 */
public class MyActivityManager {

    private static MyActivityManager instance;
    private static final Stack<Activity> activityStack = new Stack<>();

    private MyActivityManager() {

    }

    /**
     * 获取实例
     *
     * @return MyActivityManager
     */
    public static MyActivityManager getInstance() {
        if (instance == null) {
            synchronized (MyActivityManager.class) {
                if (instance == null) {
                    instance = new MyActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 堆栈中pop出一个Activity
     */
    public void popActivity() {
        synchronized (activityStack) {
            // Pops without calling finish, so the Activity keeps running and is only dropped from
            // the manager's stack.
            Activity activity = activityStack.lastElement();
            if (activity != null) {
                activityStack.pop();
            }
        }
    }

    /**
     * 将一个Activity从堆栈中移除
     *
     * @param activity 要移除的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            synchronized (activityStack) {
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 结束栈顶的Activity
     */
    public void finishTopActivity() {
        synchronized (activityStack) {
            Activity activity = activityStack.lastElement();
            if (activity != null) {
                // finish is called before the pop, so the top Activity is both ended and removed
                // from the stack.
                activity.finish();
                activityStack.pop();
            }
        }
    }

    /**
     * 结束给定的Activity
     *
     * @param activity 要结束的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            synchronized (activityStack) {
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 压入一个新的Activity
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束除了某Activity以外其他的所有Activity
     *
     * @param clazz 要保留的Activity
     */
    public void finishOtherActivities(Class clazz) {
        synchronized (activityStack) {
            // 从栈顶向下遍历，保留的Activity不会被重复检查
            int index = activityStack.size() - 1;
            while (activityStack.size() > 1 && index >= 0) {
                Activity activity = activityStack.get(index);
                if (activity == null) {
                    activityStack.remove(index);
                    break;
                }
                if (!activity.getClass().equals(clazz)) {
                    // finishActivity takes the same lock again, which reentrant monitors allow,
                    // and removes the Activity from the stack.
                    finishActivity(activity);
                }
                index--;
            }
        }

    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {

        synchronized (activityStack) {
            while (!activityStack.isEmpty()) {
                // Each pass finishes and pops the current top, so the loop works down until the
                // stack is empty.
                Activity activity = getTopActivity();
                if (activity == null) {
                    activityStack.pop();
                    break;
                }
                finishTopActivity();
            }
        }

    }

    /**
     * 应用程序退出
     */
    public void exitApp() {
        finishAllActivities();
        try {
            // Runs after every Activity has been finished and ends the process with status 0.
            System.exit(0);
        } catch (Exception ignored) {

        }
    }

    /**
     * 判断栈中是否为空
     *
     * @return 结果
     */
    public boolean isStackEmpty() {
        synchronized (activityStack) {
            return activityStack.isEmpty();
        }
    }

    /**
     * 获取栈顶的Activity
     *
     * @return Activity
     */
    public Activity getTopActivity() {
        synchronized (activityStack) {
            return activityStack.lastElement();
        }
    }

}
