package unnamed;

import android.view.View;

/**
 * 视图工具
 */
public abstract class ViewUtils
{

    /**
     * 将 lifecycleprovider 作为标签记录在 View 上
     */
    public static final void setViewTag(View view, LifecycleProvider lifecycleprovider)
    {
        // A keyed tag needs an application resource id. Read it back with
        // getTag(ThemeIds.themeResId).
        view.setTag(ThemeIds.themeResId, lifecycleprovider);
    }

}
