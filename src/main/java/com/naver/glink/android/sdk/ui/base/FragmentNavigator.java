package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.ui.write.WriteFragment;

/**
 * 글링크 프래그먼트 스택 관리 유틸.
 */
public class FragmentNavigator {

  /**
   * 글링크 루트 프래그먼트 태그.
   */
  public static final String ROOT_FRAGMENT_TAG = "glink.root.fragment";
  /**
   * 글링크 기본 백스택.
   * 이 백스택 엔트리가 사라지면 글링크를 종료합니다.
   */
  public static final String BACK_STACK_TAG = "glink.back_stack";
  /**
   * 글쓰기 백스택.
   */
  public static final String WRITE_BACK_STACK_TAG = "glink.write.back_stack";

  /**
   * 글링크 루트 프래그먼트를 글링크 기본 백스택을 사용하여 삽입.
   */
  public static void addRootFragment(final Activity activity, Fragment fragment, final FragmentManager manager) {
    // With a null manager nothing is added and no listener is installed.
    if (manager != null) {
      manager.beginTransaction()
          .add(R.id.glink, fragment, fragment.getClass().getName())
          .addToBackStack(BACK_STACK_TAG)
          .commit();

      // The SDK is stopped as soon as no entry tagged with the basic back stack remains, whoever
      // popped it; the listener then removes itself so it fires only once.
      manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
          if (!hasBackStackEntry(activity, manager, BACK_STACK_TAG)) {
            Glink.stop(activity);
            manager.removeOnBackStackChangedListener(this);
          }
        }
      });
    }
  }

  /**
   * 글링크 기본 백스택까지 pop한 뒤 {@link TabsFragment}에 알립니다.
   */
  public static void popBackStackToRoot(FragmentManager manager) {
    if (manager != null && manager.getBackStackEntryCount() > 0) {
      // Pops the basic entry itself too, inclusive; the tab fragments, added outside the back
      // stack, are then removed.
      manager.popBackStackImmediate(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      TabsFragment.removeFragments(manager);
    }
  }

  /**
   * {@link WriteFragment}을 글쓰기용 백스택에 삽입.
   */
  public static void addWriteFragment(final Activity activity, WriteFragment writeFragment) {
    FragmentManager manager = GlinkSession.getGlinkFragmentManager(activity);
    if (manager != null) {
      manager.beginTransaction()
          .add(R.id.glink_contents, writeFragment, WriteFragment.class.getName())
          .addToBackStack(WRITE_BACK_STACK_TAG)
          .commit();
    }
  }

  /**
   * {@link WriteFragment}을 글쓰기용 백스택에서 pop.
   */
  public static void popWriteFragment(Activity activity) {
    // Without a root to host the write screen, the whole SDK is stopped instead of popping.
    if (isGlinkUnavailable(activity)) { // 글링크 루트가 없으면 글링크를 종료한다.
      Glink.stop(activity);
      return;
    }

    popBackStackTo(activity, GlinkSession.getGlinkFragmentManager(activity), WRITE_BACK_STACK_TAG);
  }

  /**
   * 글링크 루트를 찾을 수 없는지 확인.
   */
  public static boolean isGlinkUnavailable(Activity activity) {
    return GlinkSession.getGlinkRoot(activity) == null;
  }

  public static boolean hasBackStackEntry(Activity activity, FragmentManager manager, String backStackTag) {
    if (manager != null) {
      // Searches from the top of the stack down; returns false for a null manager or an empty
      // stack.
      for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
        if (TextUtils.equals(manager.getBackStackEntryAt(i).getName(), backStackTag)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 가장 가까운 상위 백스택을 pop.
   */
  public static void popTopBackStack(Activity activity, FragmentManager manager) {
    if (manager != null && manager.getBackStackEntryCount() > 0) {
      // Pops back to the name of the topmost entry, so when that entry is the basic back stack the
      // SDK stops instead.
      popBackStackTo(activity, manager, manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
    }
  }

  /**
   * {@code backStackTag}로 태깅된 엔트리까지(포함) pop.
   * <h2>해당 엔트리가 글링크 기본 백스택이라면 pop 대신 글링크를 종료시킨다.</h2>
   */
  public static void popBackStackTo(Activity activity, FragmentManager manager, String backStackTag) {
    // The basic entry is never popped here; popping it would leave an empty container, so the SDK
    // is stopped.
    if (TextUtils.equals(backStackTag, BACK_STACK_TAG)) {
      Glink.stop(activity); // 기본 백스택인 경우만 종료
      return;
    }

    // The check avoids popping when the tag is absent; it also covers a null manager, because
    // hasBackStackEntry returns false then.
    if (hasBackStackEntry(activity, manager, backStackTag)) {
      manager.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

}
