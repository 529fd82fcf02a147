package android.liqi.com.library.view.viewPager;

import android.content.Context;
import android.view.View;

/**
 * viewPager持有者
 */
public interface ViewPagerHolder<T> {

    /**
     * 创建View
     *
     * @param context 上下文
     * @return 创建的view
     */
    View createView(Context context);

    /**
     * 绑定数据
     *
     * @param context  上下文
     * @param position 当前位置
     * @param data     数据
     */
    void onBind(Context context, int position, T data);
}
