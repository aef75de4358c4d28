/*
 * Shared base for the passport login screens that live inside a parent dialog fragment. It wires
 * the common views (privacy checkbox and agreement links, close and back buttons, issue link, and
 * the row of other login methods). User actions go to the OnPassportDialogClickListener passed to
 * the constructor. The presenter is not owned here: getPresenter borrows it from the parent
 * HePassportDialogFragment, so the privacy-check state is shared with sibling fragments and is
 * re-synced to the checkbox on resume and when the fragment is shown again. Subclasses supply
 * loginType() and may override showBackView, showCloseView and setCodeText; any countdown they
 * store in countDownTimer is cancelled in onDestroyView.
 */
package com.misarel.hei.android.view.passport;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.DensityUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.view.base.BaseFragment;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;

import java.util.HashMap;
import java.util.List;

public abstract class BasePassportFragment extends BaseFragment {

    /**
     * Cached presenter, filled lazily by getPresenter from the parent fragment; stays null while
     * the parent is not a HePassportDialogFragment.
     */
    private PassportContract.HePassportPresenter hePassportPresenter;
    /**
     * When non-null, a back press logs failed login steps and returns to this source instead of
     * the normal back callback.
     */
    protected PassportLoginType loginSource;//从哪种登录方式跳进来的

    /**
     * Set by subclasses, typically from getCountDownTimer; onDestroyView cancels and clears it so
     * ticks do not reach destroyed views.
     */
    protected CountDownTimer countDownTimer;

    protected OnPassportDialogClickListener onPassportDialogClickListener;

    /**
     * Seeded once per instance from View.generateViewId; generateId hands out consecutive values
     * from here for the generated login items and their chain links.
     */
    private int idCounter = View.generateViewId();//需要一个常量来确认id且不能重

    private View vPrivacy;
    private CheckBox cbPrivacy;
    private AppCompatImageView closeView;
    AppCompatImageView backView;

    /**
     * Every callback (close, back, login-type switch, dialog height) is invoked on this listener
     * without a null check, so it must be non-null.
     */
    public BasePassportFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        this.onPassportDialogClickListener = onPassportDialogClickListener;
    }


    @Override
    protected void initView() {
        // Arguments are loaded first because they may push a saved privacy flag into the
        // presenter, which the checkbox reads a few lines below.
        loadArguments();
        adjustDialogHeight();
        vPrivacy = getViewById(R.id.v_passport_privacy);
        if (vPrivacy!=null) {
            // The privacy row is only visible when the DC server node is CN.
            vPrivacy.setVisibility(HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? View.VISIBLE : View.GONE);
        }
        cbPrivacy = getViewById(R.id.he_passport_cb_privacy);
        if (cbPrivacy!=null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
            // Checkbox changes are written straight into the shared presenter so sibling fragments
            // see the same state.
            cbPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> getPresenter().setCheckPrivacy(isChecked));
        }
        View issueView = getViewById(R.id.he_passport_issue);
        if (issueView != null) {
            issueView.setOnClickListener(view -> goIssue());
        }
        closeView = getViewById(R.id.he_passport_close);
        closeView.setOnClickListener(view -> {
            // Closing reports a login cancel with the current category before the listener closes
            // the dialog.
            HeSDKAccountHelper.getInstance().loginCancel(getDcLoginCategory());
            onPassportDialogClickListener.onCloseClick();
        });
        backView = getViewById(R.id.he_passport_back);
        backView.setOnClickListener(view -> onBackListener());
        // Both buttons default to hidden; subclasses opt in through showBackView and
        // showCloseView.
        backView.setVisibility(showBackView() ? View.VISIBLE : View.GONE);
        closeView.setVisibility(showCloseView() ? View.VISIBLE : View.GONE);
        setPrivacy();
    }

    /**
     * If onBackClick consumed the press (a loginSource is set), stop; otherwise the listener gets
     * this fragment's own login type.
     */
    protected void onBackListener(){
        if(onBackClick()){
            return;
        }
        onPassportDialogClickListener.onBackClick(loginType());
    }


    /**
     * Reads "loginSource" (a channel string mapped by PassportLoginType.getLoginType) and
     * "privacyChecked"; a missing bundle or key leaves the current values untouched.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("loginSource")) {
                loginSource = PassportLoginType.getLoginType(bundle.getString("loginSource"));
            }
            if (bundle.containsKey("privacyChecked")) {
                getPresenter().setCheckPrivacy(bundle.getBoolean("privacyChecked"));
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing to do when hiding; on showing, height and checkbox are refreshed because a
        // sibling may have changed the content size or the privacy flag.
        if (hidden)
            return;
        adjustDialogHeight();
        if(cbPrivacy !=null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation can change the laid-out content height, so the
        // dialog height is recomputed.
        adjustDialogHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(cbPrivacy !=null) {
            cbPrivacy.setChecked(getPresenter().isCheckPrivacy());
        }
    }



    /**
     * 点击回退时触发
     * @return true表示已处理这次回退，不必执行后续的逻辑
     */
    private boolean onBackClick() {
        // Logs both the channel step and the overall login step as failed, tagged with the source
        // channel name. It then asks the listener to switch back to that source, with NONE as the
        // current type.
        if (loginSource != null) {
            getPresenter().dcLogin(DcStep.LOGIN_CHANNEL.getAfter(), "failed","onekey click " + loginSource.getChannelName());
            getPresenter().dcLogin(DcStep.LOGIN.getAfter(), "failed", "onekey click " + loginSource.getChannelName());
            onPassportDialogClickListener.onChangeLoginType(loginSource,PassportLoginType.NONE);
            return true;
        }
        return false;
    }

    protected boolean showBackView(){
        return false;
    }
    protected boolean showCloseView(){
        return false;
    }

    /**
     * 拿Parent的Presenter，无论是快速登陆还是一键登陆，都跟它的父Fragment共享一个
     */
    PassportContract.HePassportPresenter getPresenter() {
        // Resolved lazily and retried on every call until the parent is a
        // HePassportDialogFragment, so it can return null before the fragment is attached to that
        // parent.
        if (hePassportPresenter == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof HePassportDialogFragment) {
                hePassportPresenter = ((HePassportDialogFragment) parent).presenter;
            }
        }
        return hePassportPresenter;
    }

    HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory(){
        // Falls back to LOGIN when there is no presenter or it has no category.
        if(getPresenter()!=null&&getPresenter().getDcLoginCategory()!=null){
            return getPresenter().getDcLoginCategory();
        }
        return HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    }

    protected abstract PassportLoginType loginType();


    /**
     * Formats the privacy sentence with the two agreement titles, then locates each title by
     * indexOf and puts a click span and a colour span over it. For example, a format "Agree to
     * %1$s and %2$s" with titles "Terms" and "Privacy" gives "Agree to Terms and Privacy", so the
     * first span covers 9 to 14.
     */
    private void setPrivacy() {
        TextView tvPrivacy = getViewById(R.id.he_passport_tv_privacy);
        if (tvPrivacy == null) {
            return;
        }
        String userAgreementStr = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_user_agreement);
        String agreementStr = RRUtils.stringTo(getContext(), R.string.he_passport_privacy_agreement);
        final String privacy =
            requireContext().getResources().getString(RRUtils.string(getContext(), R.string.he_passport_privacy), userAgreementStr, agreementStr);
        SpannableString sp = new SpannableString(Html.fromHtml(privacy));
        int userAgreementStart = privacy.indexOf(userAgreementStr);
        int userAgreementEnd = userAgreementStart + userAgreementStr.length();
        final boolean isShowPrivacyUnderline =
            requireContext().getResources().getBoolean(R.bool.he_passport_privacy_link_underline);
        sp.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(isShowPrivacyUnderline);
            }
            @Override public void onClick(View widget) {
                // With no presenter or an empty URL the tap does nothing; otherwise the link opens
                // through an ACTION_VIEW intent.
                String userAgreementLink = getPresenter() == null ? "" : getPresenter().getAgreementUrl();
                if (TextUtils.isEmpty(userAgreementLink))
                    return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(userAgreementLink));
                startActivity(intent);
            }
        }, userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(RRUtils.colorTo(getContext(), R.color.link_color)), userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = privacy.indexOf(agreementStr);
        int privacyEnd = privacyStart + agreementStr.length();
        sp.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(isShowPrivacyUnderline);
            }
            @Override public void onClick(View widget) {
                String privacyLink = getPresenter() == null ? "" : getPresenter().getPrivacyUrl();
                if (TextUtils.isEmpty(privacyLink))
                    return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(privacyLink));
                startActivity(intent);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(RRUtils.colorTo(getContext(), R.color.link_color)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(sp);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
        // the agreement titles are styled but inert.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());// 此处较为关键
    }

    /**
     * @param second 倒计时时长
     * @return 倒计时的CountDownTimer。fragment在销毁onDestroyView时需要取消倒计时
     */
    protected CountDownTimer getCountDownTimer(int second) {
        // Runs for second*1000 ms and ticks once per second; integer division floors the label, so
        // 59,500 ms left shows "59 s". It is not started here: callers must start it and keep it
        // in countDownTimer so it gets cancelled. On finish it passes an empty text with enable
        // true.
        return new CountDownTimer(1000L *second,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCodeText(millisUntilFinished / 1000 +" s",false);
            }

            @Override
            public void onFinish() {
                setCodeText("",true);
            }
        };
    }
    /**
     * No-op hook that receives the countdown label and whether the code button should be enabled
     * again.
     */
    protected void setCodeText(String codeText, boolean enable) {

    }

    /**
     * Cancelling here stops onTick from calling setCodeText after the views are gone.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Chooses the community app-id key by server node. It fills the extras: the Android ID as both
     * roleid and uid, fixed "0" values, the temp user's login source, the platform and the session
     * UUID. The flags open only customer service, starting on the "ask" page.
     */
    protected void goIssue() {
        Activity activity = requireActivity();
        String appId = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(activity, (HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN) ? "gsp_android_community_appid" : "gsp_android_community_oversea_appid");
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("appId", appId);
        extras.put("roleid" , UDIDUtils.getAndroidId(requireContext()));
        extras.put("rolesid" ,"0");
        extras.put("vip", "0");
        extras.put("lt", HeSDKUserInfoManager.getInstance().getTempUser().getFrom());
        extras.put("pf", HeSDKBuilder.getInstance().getDcPlatform());
        extras.put("uid", UDIDUtils.getAndroidId(requireContext()));
        extras.put("uuid", GspMetaInfo.getInstance().getSessionUuid());
        extras.put("useCommunity", false);
        extras.put("useCustomerService", true);
        extras.put("useRaiders", false);
        extras.put("first", "ask");
        HeSDKCommunityHelper.open(requireActivity(), extras);
    }

    /**
     * 渲染其他登陆方式的图标
     * @param loginTypeList 展示登陆方式图标的列表，如果为空则不展示
     */
    public void renderOtherLogins(List<PassportLoginType> loginTypeList) {
        // A null or empty list hides the whole other-login area and builds nothing.
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            showOtherLoginList(false,loginType());
            return;
        }
        showOtherLoginList(true,loginType());
        ConstraintLayout clOtherLogin = getViewById(R.id.he_passport_other_login_cl);
        if (clOtherLogin == null) {
            return;
        }
        // Old items are removed first so re-rendering does not stack duplicates;
        // generateOtherLoginImage relies on the child count starting at zero.
        clOtherLogin.removeAllViews();
        if (loginTypeList.size() > 3) {
            clOtherLogin.setTag("chain_created");
        }
        for (int i = 0; i < loginTypeList.size(); i++) {
            PassportLoginType loginType = loginTypeList.get(i);
            if (loginType == null)
                continue;
            boolean isLastOne = i == loginTypeList.size() - 1;
            View otherLoginImage = generateOtherLoginImage(loginType, clOtherLogin,isLastOne,loginTypeList.size());
            clOtherLogin.addView(otherLoginImage);
            // Posted so the hit rect is read after layout, then grown by 100 px on every side. A
            // view holds a single TouchDelegate, so each later post on the same parent replaces
            // the earlier one.
            clOtherLogin.post(() -> {
                int parentOutDistance = 100;
                Rect rect = new Rect();
                otherLoginImage.getHitRect(rect);
                rect.top -= parentOutDistance;
                rect.bottom += parentOutDistance;
                rect.left -= parentOutDistance;
                rect.right += parentOutDistance;
                TouchDelegate touchDelegate = new TouchDelegate(rect, otherLoginImage);
                if (View.class.isInstance(otherLoginImage.getParent())) {
                    ((View) otherLoginImage.getParent()).setTouchDelegate(touchDelegate);
                }
            });
        }
    }

    /**
     * The guideline moves to 50% when the list is shown and to 0 when hidden. The list, its
     * divider and its label are visible only when shown, outside the BIND category, and for EMAIL
     * or MOBILE screens. The issue link depends only on the EMAIL/MOBILE check.
     */
    protected void showOtherLoginList(boolean show,PassportLoginType loginType) {
        View clOtherLogin = getViewById(R.id.he_passport_other_login_cl);
        if (clOtherLogin == null) {
            return;
        }
        Guideline guideline = getViewById(R.id.guideline);
        if (guideline != null) {
            // 重置guideline比例以便居中显示
            guideline.setGuidelinePercent(show ? 0.5F : 0F);
        }
        boolean isBindScene = getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND;
        boolean isContactLoginScene = PassportLoginType.EMAIL.equals(loginType) || PassportLoginType.MOBILE.equals(loginType);
        int vis = (show && !isBindScene && isContactLoginScene) ? View.VISIBLE : View.GONE;
        clOtherLogin.setVisibility(vis);
        View vOtherLine = getViewById(R.id.v_other_login_line);
        if(vOtherLine!=null){
            vOtherLine.setVisibility(vis);
        }
        View tvOtherLogin = getViewById(R.id.he_passport_other_login);
        if(tvOtherLogin!=null){
            tvOtherLogin.setVisibility(vis);
        }
        View tvIssue = getViewById(R.id.he_passport_issue);
        if(tvIssue!=null){
            tvIssue.setVisibility(isContactLoginScene ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Two layouts. With one or two types, items are 120 dp wide: a single item sits left, and a
     * pair splits left/right with 5 dp outer margins. With more, items form a horizontal spread
     * chain, width 0 and weight 1. Each item is linked to the previous child, and the first and
     * last are anchored to the parent. This depends on the caller adding each view right after
     * creating it, since getChildCount gives the item's position.
     */
    private View generateOtherLoginImage(@NonNull PassportLoginType loginType,ConstraintLayout parent,boolean isLastOne,int total) {
        //一种登陆方式生成一个ConstraintLayout，其中有图标和文字。将其关联到wrapperConstraintLayout中
        ConstraintLayout itemConstraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.he_passport_item_login_type, parent, false);
        ImageView itemLoginIcon = itemConstraintLayout.findViewById(R.id.he_login_icon);
        itemLoginIcon.setImageResource(RRUtils.drawable(requireContext(),loginType.getLoginIcon()));
        int selfId = generateId();
        itemConstraintLayout.setId(selfId);
        // Inflating with a parent but without attaching gives the view
        // ConstraintLayout.LayoutParams generated by that parent, so this cast and non-null access
        // hold.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) itemConstraintLayout.getLayoutParams();
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        final int maxWidth = DensityUtils.dp2px(parent.getContext(),120);
        final int childCount = parent.getChildCount();
        if(total<=2){
            lp.width = maxWidth;
            itemConstraintLayout.setMinWidth(maxWidth);
            // 只有一个时靠左；两个时除最后一个外靠左，最后一个靠右
            boolean leftStick = total == 1 || !isLastOne;
            lp.leftToLeft = leftStick  ? ConstraintLayout.LayoutParams.PARENT_ID :  ConstraintLayout.LayoutParams.UNSET;
            lp.rightToRight = (!leftStick) ? ConstraintLayout.LayoutParams.PARENT_ID :  ConstraintLayout.LayoutParams.UNSET;
            final int margin = DensityUtils.dp2px(parent.getContext(),5);
            lp.leftMargin = (leftStick) ? margin : 0;
            lp.rightMargin = (!leftStick) ? margin : 0;
        }
        else {
            lp.width = 0;
            lp.horizontalWeight = 1;

            lp.leftMargin = lp.rightMargin = DensityUtils.dp2px(parent.getContext(),2);

            lp.leftToLeft = (childCount == 0) ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
            if (childCount == 0) {
                lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                lp.leftMargin= 0;
                lp.rightMargin = DensityUtils.dp2px(parent.getContext(),2);
            } else {
                // The chain is made two-way: this item points left to the previous child, and the
                // previous child's right edge now points to this item.
                View preView = parent.getChildAt(childCount - 1);
                lp.leftToRight = preView.getId();

                ConstraintLayout.LayoutParams preLp = (ConstraintLayout.LayoutParams) preView.getLayoutParams();
                preLp.rightToLeft = itemConstraintLayout.getId();

                lp.leftMargin= DensityUtils.dp2px(parent.getContext(),2);
                lp.rightMargin = isLastOne ? 0 : DensityUtils.dp2px(parent.getContext(),2);
            }

            lp.rightToRight = (!isLastOne) ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
            if (!isLastOne) {
                // Temporary target id; when the next item is generated, the previous-child link
                // above overwrites it with that item's real id.
                lp.rightToLeft = generateId();
            }
        }

        //设置跳转方法
        itemConstraintLayout.setOnClickListener(view -> otherLogin(loginType, loginType()));
        TextView itemLoginType = itemConstraintLayout.findViewById(R.id.he_login_name);
        if (itemLoginType != null) {
            itemLoginType.setText(loginType.getLoginName());
        }
        // Enlarges the icon's touch area by 14 dp per side through its parent view, again after
        // layout so the hit rect is valid.
        parent.post(() -> {
            int parentOutDistance = DensityUtils.dp2px(parent.getContext(),14);
            Rect rect = new Rect();
            itemLoginIcon.getHitRect(rect);
            rect.top -= parentOutDistance;
            rect.bottom += parentOutDistance;
            rect.left -= parentOutDistance;
            rect.right += parentOutDistance;
            TouchDelegate touchDelegate = new TouchDelegate(rect, itemLoginIcon);
            if (View.class.isInstance(itemLoginIcon.getParent())) {
                ((View) itemLoginIcon.getParent()).setTouchDelegate(touchDelegate);
            }
        });
        return itemConstraintLayout;
    }

    /**其他渠道登陆点击事件*/
    private void otherLogin(@NonNull PassportLoginType pendingLoginType, @NonNull PassportLoginType curLoginType) {
        //未确认隐私协议且目标不是手机或邮箱登录时，弹出toast
        if (!getPresenter().isCheckPrivacy()
            && pendingLoginType != PassportLoginType.MOBILE
            && pendingLoginType != PassportLoginType.EMAIL) {
            // Mobile and email targets skip the check because those screens carry their own
            // privacy checkbox, which is synced from the same presenter flag.
            Toast.makeText(requireContext(), RRUtils.stringTo(requireContext(),R.string.he_passport_privacy_error_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only reached when privacy is accepted or the target is MOBILE or EMAIL.
        onPassportDialogClickListener.onChangeLoginType(pendingLoginType, curLoginType);
    }

    /**
     * Writes the same field loadArguments fills; whichever runs last decides where back goes.
     */
    public void setLoginSource(PassportLoginType loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * The scroll view's first child is measured in a post, after layout. Its height and this
     * screen's channel name go to the listener so the dialog can fit its content. Unlike the other
     * views, the scroll view is required to exist.
     */
    protected void adjustDialogHeight(){
        NestedScrollView scrollView = getViewById(R.id.he_passport_sv_login);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int childMeasuredHeight = scrollView.getChildAt(0).getHeight();
                onPassportDialogClickListener.changeDialogHeight(childMeasuredHeight,
                    loginType().getChannelName());
            }
        });
    }

    /**
     * Returns the current counter and increments it, so one instance hands out consecutive ids,
     * e.g. seed 100 gives 100, then 101.
     */
    private int generateId(){
        int id = idCounter;
        idCounter = idCounter +1;
        return id;
    }
}
