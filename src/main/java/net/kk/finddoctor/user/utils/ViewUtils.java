package net.kk.finddoctor.user.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * @category view相关操作设置
 */
public class ViewUtils {

    /**
     * @category 焦点获取
     */
    public static void focusView(final View view) {

        // Focusable in touch mode is required; otherwise requestFocus fails while the device is in
        // touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

    }


    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候冲突
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // unconstrained height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three 100px rows with a 2px divider give 300 + 2 × 2 = 304px.
        // With no rows there is no divider either, so the height is 0.
        params.height = totalHeight	+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * These are shared by every call. The height is that of the TextView being animated, measured
     * when the call starts, and again by its next layout pass.
     */
    private static TranslateAnimation translateAnimation;
    private static TranslateAnimation translateAnimation2;
    private static int refresh_Textview_Height;

    //status 等于0，表示头上部弹出，非0为底部弹出
    public static void textViewAnimation(final TextView tv,final String text,final int status){
        tv.setVisibility(View.VISIBLE);
        // The offsets below are computed before this listener runs for the current layout, so the
        // view is measured here first. The listener runs once and removes itself.
        ViewTreeObserver viewTreeObserver = tv.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //布局完成后记录TextView的测量高度
                refresh_Textview_Height = tv.getMeasuredHeight();
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tv.measure(0, 0);
        refresh_Textview_Height = tv.getMeasuredHeight();
        // Timeline: fade and slide in over 0–1000 ms, hold, then fade and slide out over 2500–3500
        // ms.
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(1000);
        alphaAnimation2.setStartOffset(2500);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);

        // true makes every child share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Status 0 slides in from above with a negative y offset. Any other value slides in from
        // below.
        if(status == 0){
            translateAnimation = new TranslateAnimation(0.0f, 0.0f, -(refresh_Textview_Height), 0.0f);
            translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f,-(refresh_Textview_Height));
        }else {
            translateAnimation = new TranslateAnimation(0.0f, 0.0f,refresh_Textview_Height, 0.0f);
            translateAnimation2 = new TranslateAnimation(0.0f, 0.0f,0.0f,refresh_Textview_Height);
        }
        translateAnimation.setDuration(1000);
        translateAnimation2.setStartOffset(2500);
        translateAnimation2.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(alphaAnimation2);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(translateAnimation2);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.logErro("kktest", "" + refresh_Textview_Height + "...........");
                // The text changes only when the animation actually begins.
                tv.setText(text);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the view from layout once it has faded out.
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setAnimation only attaches the set. It runs when the view is next drawn.
        tv.setAnimation(animationSet);

    }


}
