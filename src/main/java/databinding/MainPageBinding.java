// Hand-written ViewBinding for layout main_page (the magazine page).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.opensource.svgaplayer.SVGAImageView;
import com.tallalix.lockscreen.levect.R;

/**
 * Binding for main_page. Unlike the other bindings, lookups use plain findViewById with no checks,
 * so an ID absent from the layout leaves its field null instead of throwing. Only toolPanel and
 * permissionDialog go through a checking bind.
 */
public final class MainPageBinding implements ViewBinding {
    /** The card over the bottom panel: its frame, its toast and the slide-to-switch hint. */
    public static final class Card {
        public final FrameLayout cardView;
        public final TextView tvCardToast;
        public final SVGAImageView sivSlideToSwitch;

        /**
         * Card searches from the page root, not from card_view, so its three IDs may sit anywhere
         * in main_page. A missing ID leaves that field null.
         */
        Card(View root) {
            cardView = root.findViewById(R.id.card_view);
            tvCardToast = root.findViewById(R.id.tv_card_toast);
            sivSlideToSwitch = root.findViewById(R.id.siv_slide_to_switch);
        }
    }

    /** The tool row's text. */
    public static final class ToolContent {
        public final TextView toolText;

        /**
         * The same rule as Card applies: tool_text is found anywhere under the page root, and a
         * missing one leaves toolText null.
         */
        ToolContent(View root) {
            toolText = root.findViewById(R.id.tool_text);
        }
    }

    private final FrameLayout rootView;
    /** One pager under the three names the code uses. */
    public final ViewPager2 vpMain;
    public final ViewPager2 viewPager;
    public final ViewPager2 pager;
    public final ImageSwitcher imageSwitcher;
    public final View contentView;
    public final View cvTopPanel;
    public final TextView tvUpdateProgress;
    public final ImageView ivLoading;
    public final TextView switchText;
    public final TextView tvToast;
    public final SVGAImageView sivSlideToSwitch2;
    public final SVGAImageView svgaView;
    public final View cdMagazine;
    public final TextView tvTitle;
    public final TextView tvSynopsis;
    public final TextView tvMore;
    public final ImageView sviPoint;
    public final View ctBottomPanel;
    public final ImageView ivOpenTool;
    public final View slidePanel;
    public final RecyclerView rvTool;
    public final Card card;
    public final ToolContent toolContent;
    public final ToolDialogBinding toolPanel;
    public final PermissionDialogBinding permissionDialog;

    /**
     * The constructor is private, so inflate is the only way to get an instance. There is no bind
     * for a view that is already inflated.
     */
    private MainPageBinding(@NonNull FrameLayout root) {
        rootView = root;
        // viewPager and pager copy this reference, so if vp_main is absent all three names are
        // null together.
        vpMain = root.findViewById(R.id.vp_main);
        viewPager = vpMain;
        pager = vpMain;
        imageSwitcher = root.findViewById(R.id.image_switcher);
        contentView = root.findViewById(R.id.content_view);
        cvTopPanel = root.findViewById(R.id.cv_top_panel);
        tvUpdateProgress = root.findViewById(R.id.tv_update_progress);
        ivLoading = root.findViewById(R.id.iv_loading);
        switchText = root.findViewById(R.id.switch_text);
        tvToast = root.findViewById(R.id.tv_toast);
        sivSlideToSwitch2 = root.findViewById(R.id.siv_slide_to_switch2);
        svgaView = root.findViewById(R.id.svga_view);
        cdMagazine = root.findViewById(R.id.cd_magazine);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSynopsis = root.findViewById(R.id.tv_synopsis);
        tvMore = root.findViewById(R.id.tv_more);
        sviPoint = root.findViewById(R.id.svi_point);
        ctBottomPanel = root.findViewById(R.id.ct_bottom_panel);
        ivOpenTool = root.findViewById(R.id.iv_open_tool);
        rvTool = root.findViewById(R.id.rv_tool);
        // The tool row is the panel the drag moves (updateMagazineBottom reads its translation).
        slidePanel = rvTool;
        // Card and ToolContent run their own lookups on the same root after the fields above. They
        // keep no reference back to this binding.
        card = new Card(root);
        toolContent = new ToolContent(root);
        // ToolDialogBinding.bind needs tool_panel to be a FrameLayout holding background, close,
        // edit, reset and tool_list. It throws a NullPointerException naming the first one
        // missing, which aborts building the whole page binding.
        toolPanel = ToolDialogBinding.bind(root.findViewById(R.id.tool_panel));
        // Likewise, permission_dialog must be a LinearLayout containing close_button and
        // recycler_view, or binding the page fails.
        permissionDialog = PermissionDialogBinding.bind(root.findViewById(R.id.permission_dialog));
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The cast needs main_page's root to be a FrameLayout. The view is never attached to
        // parent here, so the caller must add getRoot() itself.
        return new MainPageBinding((FrameLayout) inflater.inflate(R.layout.main_page, parent, false));
    }
}
