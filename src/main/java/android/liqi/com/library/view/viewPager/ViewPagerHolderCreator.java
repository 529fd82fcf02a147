package android.liqi.com.library.view.viewPager;

/**
 * viewPager持有者创建
 */
public interface ViewPagerHolderCreator<VH extends ViewPagerHolder> {

    /**
     * 创建持有者
     *
     * @return 持有者
     */
    VH createViewHolder();
}
