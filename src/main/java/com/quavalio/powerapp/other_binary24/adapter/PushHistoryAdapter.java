/*
 * ListView adapter that draws the push notification history from a list of PushItem records. Each
 * bindView call fills one row, setting the visibility of coupon, share, login, location, link and
 * image controls from the item. It then attaches new listener objects that hold the row position
 * and this adapter. Those listeners and the image runnables read the adapter's items, editing,
 * closeButton, listener and holder fields directly. setCloseButton must be called before any link,
 * image or button tap, because those handlers click it.
 */
package com.quavalio.powerapp.other_binary24.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.R;
import com.quavalio.powerapp.other_binary24.db.LocationDb;
import com.quavalio.powerapp.other_binary24.db.MapLocation;
import com.quavalio.powerapp.other_binary24.db.PushItem;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.FontManager;
import com.quavalio.powerapp.other_binary24.util.FontManager.FontType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 푸시알림 데이터목록 어댑터
 **/
public class PushHistoryAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused for every new row.
     */
    private LayoutInflater inflater = null;
    /**
     * The caller's list itself is kept. Image callbacks write measured sizes and blanked URLs into
     * its entries, and every listener reads it by position.
     */
    ArrayList<PushItem> items;
    Context context;
    /**
     * While true, check boxes are shown and taps on links, images and the receive button do
     * nothing.
     */
    boolean editing;
    /**
     * Holder of the row bound most recently, overwritten on each bindView call; the image
     * runnables read it when they run.
     */
    ViewHolder holder;
    OnItemActionListener listener;
    TextView closeButton;

    public PushHistoryAdapter(Context context, ArrayList<PushItem> data, OnItemActionListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        // Sets up the image loader so the ImageLoader.getInstance() calls in bindView have one to
        // use.
        AppUtils.initImageLoader(context);

        this.context = context;
        this.listener = listener;
    }

    public void setCloseButton(TextView closeButton) {
        this.closeButton = closeButton;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through items by position, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @SuppressLint("InflateParams")
    private View bindView(final int position, View convertView, ViewGroup parent) {
        // View lookups and typefaces are applied only to freshly inflated rows; a recycled row
        // carries its ViewHolder as the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
            convertView = inflater.inflate(R.layout.activity_pushhistory_row, null);
            convertView.setTag(holder);

            holder.message = convertView.findViewById(R.id.tv_contact);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.pushImage = convertView.findViewById(R.id.pushimg); // PUSH IMAGE
            holder.smallPushImage = convertView.findViewById(R.id.small_pushimg); // SMALL PUSH IMAGE
            holder.receiveButton = convertView.findViewById(R.id.btn_receive);
            holder.directButton = convertView.findViewById(R.id.btn_direct);

            holder.checkText = convertView.findViewById(R.id.pushHistoryActivity_rowTvCheck);
            holder.loadingLayout = convertView.findViewById(R.id.activityPushHistory_llLoadingImg);
            holder.loadingProgress = convertView.findViewById(R.id.activityPushHistory_pbLoadingImg);
            
            // SET TYPEFACE
            Typeface titleTypeface = FontManager.getTypeface(context, FontType.TITLE_FONT);
            holder.checkText.setTypeface(titleTypeface);

            holder.locationButton = convertView.findViewById(R.id.btn_location);

            holder.loginButton = convertView.findViewById(R.id.btn_login);

            holder.shareText = convertView.findViewById(R.id.pushHistoryActivity_rowTvShare);
            holder.shareText.setTypeface(titleTypeface);
            
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Integer.parseInt throws NumberFormatException for a null or non-numeric count. The rest
        // of this block is then skipped, and the share and receive controls keep whatever
        // visibility the recycled row had.
        try {
            // A count such as "3" shows both the share text and the receive button; "0" hides
            // both.
            if (Integer.parseInt(items.get(position).getCouponCount()) > 0) {
                holder.shareText.setVisibility(View.VISIBLE);
                holder.receiveButton.setVisibility(View.VISIBLE);
            } else {
                holder.shareText.setVisibility(View.GONE);
                holder.receiveButton.setVisibility(View.GONE);
            }

            // The coupon code then decides the receive button: without a code it is hidden, and
            // with one it shows unless couponReceived is "Y".
            if (items.get(position).getCouponCode() == null || items.get(position).getCouponCode().length() == 0) {
                holder.receiveButton.setVisibility(View.GONE);
            } else {
                holder.receiveButton.setVisibility(View.VISIBLE);

                if (items.get(position).getCouponReceived().equals("Y")) {
                    holder.receiveButton.setVisibility(View.GONE);
                }
            }

            // An item already shared ("Y") hides the share text.
            if (items.get(position).getShared() != null && !items.get(position).getShared().isEmpty()) {
                if (items.get(position).getShared().equals("Y")) {
                    holder.shareText.setVisibility(View.GONE);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (editing) {
            holder.checkText.setVisibility(View.VISIBLE);
        } else {
            holder.checkText.setVisibility(View.GONE);
        }

        // The check box is a text glyph from a string resource, switched by the item's checked
        // state.
        if (items.get(position).isChecked()) {
            holder.checkText.setText(R.string.fontAwesome_selectedCheckSquare);
        } else {
            holder.checkText.setText(R.string.fontAwesome_emptySquare);
        }

        // Passed to the three image and button listeners below, which do nothing when it is false.
        boolean hasLink = items.get(position).getLink() != null && !items.get(position).getLink().isEmpty();
        if (hasLink) {
            holder.directButton.setVisibility(View.VISIBLE);
        } else {
            holder.directButton.setVisibility(View.GONE);
        }

        holder.title.setText(items.get(position).getTitle());
        
        Spannable spannable = linkify(items.get(position).getMessage());
        holder.message.setText(spannable);
        // Needed so the LinkSpan objects in the message receive taps.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Slashes in the stored date become dots, so x/y/z shows as x.y.z.
        holder.date.setText(items.get(position).getDate().replaceAll("/", "."));
        
        // Every image view starts hidden because a recycled row may still show a previous item's
        // image.
        holder.pushImage.setVisibility(View.GONE);
        holder.smallPushImage.setVisibility(View.GONE);
        holder.loadingLayout.setVisibility(View.GONE);

        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {

            holder.pushImage.setVisibility(View.INVISIBLE);
            holder.smallPushImage.setVisibility(View.INVISIBLE);

            // Width 0 means the size is unknown. loadImage fetches without a target view, and
            // SetBitmapRunnable later stores the size and refreshes the list, so the next bind
            // takes the branch below.
            if (items.get(position).getImageWidth() == 0) {
                // image size unknown yet: load it first to measure
                ImageLoader.getInstance().loadImage(items.get(position).getImageUrl(), new ImageLoadListener(this, position));
            } else {
                // Widths under 640 use the small view: 480 goes to smallPushImage, while 640 or
                // 1080 go to pushImage.
                if (items.get(position).getImageWidth() < 640) {
                    holder.smallPushImage.setVisibility(View.VISIBLE);
                    holder.pushImage.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.smallPushImage, AppUtils.createImageOptions());
                } else {

                    holder.smallPushImage.setVisibility(View.GONE);
                    holder.pushImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.pushImage, AppUtils.createImageOptions());
                }
            }
        }

        // Location pushes open LocationDb on every bind, read the place by its index, close the
        // database and hand that place to MapClickListener.
        if (items.get(position).getType().equals("location")) {
            holder.locationButton.setVisibility(View.VISIBLE);
            LocationDb db = new LocationDb(context);
            db.open();
            MapLocation place = db.getLocation(items.get(position).getLocationIdx());
            db.close();
            holder.title.setText(items.get(position).getTitle());
            holder.locationButton.setOnClickListener(new MapClickListener(this, place));
        } else {
            holder.locationButton.setVisibility(View.GONE);
        }

        // New listeners are made on every bind, so a recycled view always carries the position of
        // the item it now shows.
        holder.smallPushImage.setOnClickListener(new ItemLinkClickListener(this, position, hasLink));
        holder.pushImage.setOnClickListener(new ItemImageClickListener(this, position, hasLink));
        holder.directButton.setOnClickListener(new ItemButtonClickListener(this, position, hasLink));

        holder.receiveButton.setOnClickListener(new ReceiveClickListener(this, position));
        holder.checkText.setOnClickListener(new CheckClickListener(this, position));
        holder.shareText.setOnClickListener(new ItemClickListener(this, position));

        // When all five share settings are "false", the share text is hidden, whatever the coupon
        // checks above decided.
        if (AppConfig.settings.get(AppConfig.useShareKaKey)
                .equals("false")
                && AppConfig.settings.get(AppConfig.useShareFbKey)
                        .equals("false")
                && AppConfig.settings.get(AppConfig.useShareTwKey)
                        .equals("false")
                && AppConfig.settings.get(AppConfig.useShareKsKey)
                        .equals("false")
                && AppConfig.settings.get(AppConfig.useShareInKey)
                        .equals("false")) {
            holder.shareText.setVisibility(View.GONE);
        }

        holder.loginButton.setVisibility(View.GONE);
        // Items that need login never show the share text.
        if (items.get(position).isLoginRequired()) {
            // 로그인만 필요한 푸시
            holder.shareText.setVisibility(View.GONE);

            if (!items.get(position).isLoggedIn()) {

                // 로그인이 안된상태, 로긴버튼 보이도록
                holder.loginButton.setVisibility(View.VISIBLE);
                holder.loginButton.setText("로그인");

                // Reads the receive button state set earlier in this same call, so the coupon
                // logic above must run first. A visible receive button is swapped for the login
                // button with a longer label.
                if (holder.receiveButton.getVisibility() == View.VISIBLE) {
                    // 받기버튼 숨김
                    holder.receiveButton.setVisibility(View.GONE);
                    holder.loginButton.setText("로그인 후 혜택받기");
                }
            }
        }

        holder.loginButton.setOnClickListener(new LinkClickListener(this));
        return convertView;
    }

    
    /**
     * String 형식의 링크 확인 후 설정
     */
    private Spannable linkify(String text) {
        // Links are found in a mutable copy of the message, and their spans are replaced.
        Spannable spannable = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile(
                "(https?)://[-a-zA-Z\u3131-\u314e가-힣0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

        Linkify.addLinks(spannable, pattern, "");

        // sets click listener to the links
        for (URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            // A span not attached to the text reports -1, and the loop stops at the first such
            // span.
            if (start < 0 || end < 0) {
                break;
            }

            String url = urlSpan.getURL();

            // Removed first so only the LinkSpan covers the range.
            spannable.removeSpan(urlSpan);
            spannable.setSpan(new LinkSpan(this, url, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Row views cached once per inflated row and stored as its tag.
     */
    class ViewHolder {
        TextView title;
        TextView message;
        TextView date;
        Button receiveButton;
        Button directButton;
        TextView checkText;
        TextView shareText;
        ImageView pushImage; // PUSH IMAGE
        ImageView smallPushImage; // SMALL PUSH IMAGE
        
        Button locationButton;

        Button loginButton;

        LinearLayout loadingLayout;
        ProgressBar loadingProgress;
    }

    /**
     * onCheckClicked comes from the check box, and onReceiveClicked from the receive button
     * outside edit mode.
     */
    public interface OnItemActionListener {
        void onItemClicked(int position, View view);

        void onCheckClicked(int position);

        void onReceiveClicked(int position);
    }

}
