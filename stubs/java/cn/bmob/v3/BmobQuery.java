// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: an equality query over the in-process
// rows (see BmobObject). The class queried is the type argument of the FindListener subclass.
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    /** Hands copies of the matching rows to onSuccess on the main thread. */
    @SuppressWarnings("unchecked")
    public void findObjects(Context context, final FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final List<T> found = BmobObject.find(type, where);
        BmobObject.post(() -> listener.onSuccess(found));
    }
}
