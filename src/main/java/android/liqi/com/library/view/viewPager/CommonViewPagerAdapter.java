/*
 * Adapts a list of items to a ViewPager. For each page it asks the creator for a holder, lets the
 * holder build the page view, keeps the holder in the view's tag and has it bind the item at that
 * position. Pages are added to the container when created and removed when destroyed, and the view
 * itself serves as the page's key object.
 */
package android.liqi.com.library.view.viewPager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * viewPager适配器
 */
public class CommonViewPagerAdapter<T> extends PagerAdapter {

    private ArrayList<T> mDatas;
    private ViewPagerHolderCreator mCreator;

    public CommonViewPagerAdapter(ViewPagerHolderCreator creator) {
        mCreator = creator;
    }

    public CommonViewPagerAdapter(ArrayList<T> datas, ViewPagerHolderCreator creator) {
        this.mDatas = datas;
        this.mCreator = creator;
    }

    public void setData(ArrayList<T> data) {
        this.mDatas = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be built with only a creator and
        // given data later through setData.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;
        ViewPagerHolder holder;
        if (view == null) {
            holder = mCreator.createViewHolder();
            view = holder.createView(container.getContext());
            // The holder is stored in the tag so that a view arriving as convertView can be
            // rebound without creating a new holder.
            view.setTag(holder);
        } else {
            holder = (ViewPagerHolder) view.getTag();
        }
        // Binding is skipped when there is no data, which leaves the newly created view unbound.
        if (holder != null && mDatas != null && mDatas.size() > 0) {
            holder.onBind(container.getContext(), position, mDatas.get(position));
        }
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }
}
