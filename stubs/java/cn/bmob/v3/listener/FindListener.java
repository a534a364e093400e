// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: result of a query.
// The queried class is the type argument of the caller's subclass (new FindListener<WebProject>() {...}).
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
