/*
 * Presents a list of sharing channels for a link. onCreate builds the share title, body and URL
 * once. SharingAdapter lists the channels, and each tap comes back through onClickShareItem, which
 * sends it to one channel method. Email, SMS, WhatsApp and the generic share send text joined with
 * newlines. Copy puts the URL on the clipboard, and Facebook passes the URL to the Facebook SDK
 * ShareDialog as link content.
 */
package com.prinorix.ui.social;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.ui.adapter.SharingAdapter;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.Utils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java8.util.Optional;

import timber.log.Timber;

public class ShareFragment extends BaseFragment implements SharingAdapter.OnClickShareItemListener {

    public static final String TAG = "ShareFragment";
    private static final String PARAM_URL = "param_url";

    private String shareTitle;
    private String shareBody;
    /**
     * Stays null when the fragment has no arguments bundle. Otherwise it ends up as the argument,
     * the app store link, or an empty string.
     */
    @Nullable private String shareUrl;

    public static ShareFragment newInstance(@Nullable String shareUrl) {
        final ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, shareUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title resource is formatted with the app name. The body is a fixed string resource.
        this.shareTitle = getString(R.string.sharing_app_title, getString(R.string.app_name));
        this.shareBody = getString(R.string.sharing_app_body);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The URL argument wins when it is present. If it is null and constants hold an app
            // store link, that link is used. If constants are absent or the link is null, the
            // result is "".
            this.shareUrl = Optional.ofNullable(arguments.getString(PARAM_URL))
                    .or(() -> constants.map(Constants::getAppStoreLink))
                    .orElse("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background!=null){
                    Utils.setBackground(getContext(),view,background);
                }
            }
        });

        // The close button leaves the screen through the back stack instead of finishing the
        // activity.
        view.findViewById(R.id.close_button).setOnClickListener(v -> popBackStackSafely());

        final RecyclerView recyclerView = view.findViewById(R.id.itemsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The adapter receives this fragment as its listener, so taps on items arrive in
        // onClickShareItem.
        final SharingAdapter adapter = new SharingAdapter(this );
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickShareItem(SharingAdapter.ShareItem sharingType, int position) {
        Context context = getContext();
        // A tap after the fragment is detached is ignored, because every channel needs a context.
        if (context == null) {
            return;
        }

        switch (sharingType.getType()) {
            case EMAIL:
                shareByEmail();
                break;
            case COPY:
                copyLink(context);
                break;
            case MESSAGE:
                shareBySMS();
                break;
            case WHATSAPP:
                shareWithWhatsApp();
                break;
            case FACEBOOK:
                shareWithFacebook();
                break;
            case OTHER:
                showMore();
                break;
        }
    }

    private void copyLink(@NonNull Context context) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The URL is used both as the clip label and as the copied text.
            final ClipData clip = ClipData.newPlainText(shareUrl, shareUrl);
            clipboard.setPrimaryClip(clip);
            DialogUtils.showShortToast(context, getString(R.string.link_copied));
            // Of the channels here, only copying logs a completion event, and it does so only
            // after the clip is set.
            AnalyticsManager.logEvent(R.string.event_share_app_completed, "type", "copy");
        }
    }

    private void shareByEmail() {
        // The title is passed separately, and the message is the body followed by the URL on the
        // next line.
        IntentUtils.sendEmail(getContext(), shareTitle, shareBody + "\n" + shareUrl);
    }

    private void shareBySMS() {
        // SMS gets a single text: title, body and URL, each on its own line.
        IntentUtils.sendSms(getContext(), shareTitle + "\n" + shareBody + "\n" + shareUrl);
    }

    private void showMore() {
        // The text is "title", a blank line, "body", then the URL on the last line.
        // shareWithWhatsApp builds the same text.
        IntentUtils.share(getContext(), shareTitle + "\n"
                + "\n"
                + shareBody + "\n"
                + shareUrl);
    }

    private void shareWithWhatsApp() {
        IntentUtils.shareToWhatsApp(getContext(), shareTitle + "\n"
                + "\n"
                + shareBody + "\n"
                + shareUrl);
    }

    private void shareWithFacebook() {
        // A null or empty URL makes this channel do nothing, with no message to the user.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        // canShow checks whether the SDK can present link content on this device. If it cannot,
        // the user only gets a short toast.
        boolean canShareWithFB = ShareDialog.canShow(ShareLinkContent.class);
        if (canShareWithFB) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();
            // AUTOMATIC mode leaves the choice of how the dialog is presented to the SDK.
            new ShareDialog(ShareFragment.this).show(content, ShareDialog.Mode.AUTOMATIC);

        } else {
            Timber.e("ShareDialog can't show ShareLinkContent");
            DialogUtils.showShortToast(getContext(), "Can't share this link");
        }
    }
}
