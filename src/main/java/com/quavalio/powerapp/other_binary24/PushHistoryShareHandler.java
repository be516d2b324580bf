/*
 * Handles the three row actions PushHistoryAdapter reports for PushHistoryActivity, reading and
 * changing the activity's items, adapter and allChecked fields. A share tap opens a small popup
 * above the tapped button with one button per share target, hiding targets switched off in
 * AppConfig settings. Each share button calls activity.shareItem with the row index and a target
 * code. A check tap flips one row and recomputes the header check icon. A receive tap starts a
 * coupon web flow for that row.
 */
package com.quavalio.powerapp.other_binary24;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.adapter.PushHistoryAdapter;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.CouponWebManager;

class PushHistoryShareHandler implements PushHistoryAdapter.OnItemActionListener {
    final PushHistoryActivity activity;

    PushHistoryShareHandler(PushHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int index, View clickedBtn) {
        @SuppressLint("InflateParams") View shareView = LayoutInflater.from(activity).inflate(R.layout.share_view, null);

        // Created focusable (last argument) so it takes input while open. The transparent
        // background leaves the look to the share_view layout.
        final PopupWindow mPopupWindow = new PopupWindow(shareView, WRAP_CONTENT, WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 팝업 작성 위치 구하기 위한 위치 로딩.
        int[] location = new int[2];
        clickedBtn.getLocationInWindow(location);

        // 위치 설정하기 (y 위치는 좀 더 위에 보이기 위해)
        int pushTitleTVHeight = (int) activity.dpToPx(42);
        // Placed at the button's window position raised by 42dp. At density 2 that is 84 px, so a
        // button at y 600 puts the popup's top at 516.
        mPopupWindow.showAtLocation(clickedBtn, Gravity.NO_GRAVITY, location[0], location[1] - pushTitleTVHeight);

        // 공유 버튼 이밴트 설정.
        LinearLayout kakaoLinear = shareView.findViewById(R.id.kakao_linear);
        LinearLayout storyLinear = shareView.findViewById(R.id.story_linear);
        LinearLayout facebookLinear = shareView.findViewById(R.id.facebook_linear);
        LinearLayout twLinear = shareView.findViewById(R.id.tw_linear);
        LinearLayout inLinear = shareView.findViewById(R.id.insta_linear);

        // Each target is hidden only when its setting is exactly the string "false". Any other
        // value keeps the button visible.
        if (AppConfig.settings.get(AppConfig.useShareKaKey).equals("false")) {
            kakaoLinear.setVisibility(View.GONE);
        }

        if (AppConfig.settings.get(AppConfig.useShareFbKey).equals("false")) {
            facebookLinear.setVisibility(View.GONE);
        }

        if (AppConfig.settings.get(AppConfig.useShareTwKey).equals("false")) {
            twLinear.setVisibility(View.GONE);
        }

        if (AppConfig.settings.get(AppConfig.useShareKsKey).equals("false")) {
            storyLinear.setVisibility(View.GONE);
        }

        if (AppConfig.settings.get(AppConfig.useShareKsKey).equals("false")) {
            storyLinear.setVisibility(View.GONE);
        }

        // Instagram also needs an image URL on the row, so a null or empty URL hides the button.
        if (AppConfig.settings.get(AppConfig.useShareInKey).equals("false") ||
                activity.items.get(index).getImageUrl() == null ||
                activity.items.get(index).getImageUrl().isEmpty()) {
            inLinear.setVisibility(View.GONE);
        }

        // 카카오 JS 키 값이 없으면 카카오 공유 버튼을 숨긴다.
        if (AppConfig.settings.get(AppConfig.kakaoJsKeyName).isEmpty()) {
            kakaoLinear.setVisibility(View.GONE);
        }

        // Codes are Kakao 0, story 1, Facebook 2, Twitter 3, Instagram 4. Listeners are set on
        // hidden buttons too, but a GONE view cannot be tapped.
        kakaoLinear.setOnClickListener(new KakaoClickListener(this, index));
        storyLinear.setOnClickListener(new StoryClickListener(this, index));
        facebookLinear.setOnClickListener(new FacebookClickListener(this, index));
        twLinear.setOnClickListener(new TwitterClickListener(this, index));
        inLinear.setOnClickListener(new InstagramClickListener(this, index));
    }

    @Override
    public void onCheckClicked(int index) {

        //아이템의 선택된 값을 스위칭해준다.
        activity.items.get(index).setChecked(!activity.items.get(index).isChecked());
        activity.adapter.notifyDataSetChanged();

        // 전체선택 체크되어있는지 유무 체크.
        boolean allChecked = true;
        // Stops at the first unchecked row. For example, with three rows and row 1 unchecked, the
        // scan ends at i = 1 with false.
        for (int i = 0; i < activity.items.size(); i++) {
            if (!activity.items.get(i).isChecked()) {
                allChecked = false;
                break;
            }
        }
        activity.allChecked = allChecked;

        // 전체선택 체크여부에 따라 대표 체크 이미지 적용
        if (activity.allChecked) {
            ((TextView) activity.findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_selectedCheckSquare);
        } else {
            ((TextView) activity.findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_emptySquare);
        }
    }

    @Override
    public void onReceiveClicked(int index) {

        // couponNo is the part of the row URL before the first "|", so "123|abc" gives "123". A
        // URL without "|" leaves it empty.
        int mTargetSeq = activity.items.get(index).getTargetSeq();
        String mUrl = activity.items.get(index).getUrl();

        String couponNo = "";
        if (mUrl.contains("|")) {
            couponNo = mUrl.substring(0, mUrl.indexOf("|"));
        }

        //쿠폰수령을 위한 웹뷰를 새로 띄워서 웹상에서 수령처리한다.
        String mEventKey = activity.items.get(index).getEventKey();
        CouponWebManager manager = new CouponWebManager(activity, mEventKey, mTargetSeq, couponNo);

        // ReadCheckHandler marks this row received once the issued coupon is reported to the server.
        manager.setReadCheckHandler(activity.new ReadCheckHandler(index));
        manager.loadCoupon();
    }
}
