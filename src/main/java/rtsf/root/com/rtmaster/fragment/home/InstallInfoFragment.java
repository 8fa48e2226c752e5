/*
 * Shows one of three list screens for an installer (install, update and back) behind three tab
 * buttons, each in its own container. initPage stores the root view and creates only the install
 * child. The update and back children are built on their first tab click and afterwards only
 * hidden and shown. currentFragment records which child is visible, so hideFragment,
 * onActivityResult and onClick all rely on it naming the tab last clicked. fresh is passed on only
 * to the update child, and only once that child exists.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.listen.XListViewFresh;

/**
 * 安装工 ： 安装信息界面
 */
public class InstallInfoFragment extends BaseFragment implements View.OnClickListener, XListViewFresh {

    /**
     * Each child stays null until it is first opened: installInfo is set in createViewPager, and
     * the other two in onClick.
     */
    private BaseFragment installInfo;
    private BaseFragment updateInfo;
    private BaseFragment backInfo;
    /**
     * highlightedButton is the highlighted button and currentFragment the visible child. Both
     * start at the install button, and onClick keeps them equal.
     */
    private int highlightedButton = R.id.btn_install_info;
    private int currentFragment = R.id.btn_install_info;
    private ArrayList<View> items;
    private View currentView;

    public InstallInfoFragment() {
        super(R.layout.install_info);
    }


    @Override
    protected void initPage(View view) {
        // Kept so that onClick can find the previously highlighted button by its id.
        currentView = view;
        createViewPager(view);
    }


    /**
     * 加载安装信息子页面并绑定切换按钮
     *
     * @param view
     */
    protected void createViewPager(View view) {
        // Only the install child is created up front, in its own container. The other two wait for
        // their first click in onClick.
        installInfo = new InstallInfoListFragment();
        createFragment(installInfo, R.id.btn_install_info);
        View install = view.findViewById(R.id.btn_install_info);
        View update = view.findViewById(R.id.btn_update_info);
        View back = view.findViewById(R.id.btn_back_info);
        install.setOnClickListener(this);
        update.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    protected void createItem() {
        for (int i = 0; i < items.size(); i++) {
            ViewPager itemViewPager = (ViewPager) items.get(i).findViewById(R.id.item_pager);
            ArrayList<View> contents = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
                contents.add(content);
            }
            BasePageAdapter basePageAdapter = new BasePageAdapter(contents);
            itemViewPager.setAdapter(basePageAdapter);
        }
    }


    /*
  *  Gragment切换相关函数和逻辑
  */
    public void createFragment(BaseFragment baseFragment, int id) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each button id maps to its own container, so the three children never replace one
        // another. An id outside the three cases commits an empty transaction.
        switch (id) {

            case R.id.btn_install_info:
                fragmentTransaction.replace(R.id.install_info_fragment, baseFragment);
                break;
            case R.id.btn_update_info:
                fragmentTransaction.replace(R.id.update_info_fragment, baseFragment);
                break;
            case R.id.btn_back_info:
                fragmentTransaction.replace(R.id.back_info_fragment, baseFragment);
                break;
        }
        fragmentTransaction.commit();

    }

    /**
     * Hides whichever child currentFragment names. onClick must call this before it updates
     * currentFragment, or the newly chosen child would be hidden instead of the old one.
     */
    public void hideFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (currentFragment) {
            case R.id.btn_install_info:
                fragmentTransaction.hide(installInfo);
                break;
            case R.id.btn_update_info:
                fragmentTransaction.hide(updateInfo);
                break;
            case R.id.btn_back_info:
                fragmentTransaction.hide(backInfo);
                break;
        }
        fragmentTransaction.commit();

    }

    /**
     * Used only for children that createFragment has already added.
     */
    public void showFragment(BaseFragment baseFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(baseFragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View v) {

        // Tapping the tab already showing does nothing, so a repeated tap commits no transaction.
        if (v.getId() != currentFragment) {
            // Padding is read before setBackground because assigning a drawable background can
            // reset a view's padding to the drawable's own padding. It is restored right after.
            int paddingTop = v.getPaddingTop();
            int paddingLeft = v.getPaddingLeft();
            int paddingRight = v.getPaddingRight();
            int paddingBottom = v.getPaddingBottom();
            TextView textView = (TextView) v;
            textView.setTextColor(getResources().getColor(R.color.c_474747));
            textView.setBackground(getResources().getDrawable(R.drawable.btn_shadow));
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // The previous button is found through currentView by highlightedButton, then greyed
            // and stripped of its background.
            TextView oldView = (TextView) currentView.findViewById(highlightedButton);
            oldView.setTextColor(getResources().getColor(R.color.c_999999));
            oldView.setBackground(null);
            highlightedButton = v.getId();
            switch (v.getId()) {
                case R.id.btn_install_info:
                    hideFragment();
                    showFragment(installInfo);
                    break;
                case R.id.btn_update_info:
                    hideFragment();
                    // On the first visit the child is created and added to its container. Later
                    // visits only show the hidden instance. For example, tapping update, then
                    // install, then update again creates UpdateInfoListFragment once and
                    // afterwards just toggles its visibility.
                    if (updateInfo == null) {
                        updateInfo = new UpdateInfoListFragment();
                        createFragment(updateInfo, v.getId());
                    } else {
                        showFragment(updateInfo);
                    }
                    break;
                case R.id.btn_back_info:
                    hideFragment();
                    if (backInfo == null) {
                        backInfo = new BackInfoListFragment();
                        createFragment(backInfo, v.getId());
                    } else {
                        showFragment(backInfo);
                    }
                    break;
            }

            // Set last, after hideFragment has already used the old value.
            currentFragment = v.getId();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the visible child. currentFragment names a child only after onClick
        // has created it, so the target of the call exists.
        switch (currentFragment) {
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode, resultCode, data);
                break;

        }


    }

    @Override
    public void fresh() {
        // Only the update child is refreshed, and only after it has been created. The cast
        // requires it to implement XListViewFresh.
        if (updateInfo != null) {
            ((XListViewFresh) updateInfo).fresh();
        }
    }
}
