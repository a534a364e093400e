// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: result of an insert, login or sign-up.
package cn.bmob.v3.listener;

public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
