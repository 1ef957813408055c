/*
 * Shows a forum account's statistics as a card of label and value rows, with a progress bar and an
 * empty view for failures. onActivityCreated reads the account id from the arguments, finds the
 * views and starts a LoadStatisticsTask. The refresh menu item and onActivityResult start further
 * tasks. The task first loads forum info if the account has none, then fetches statistics. Its
 * onPostExecute turns each non-null count into a LabelValueItem and hands the list to a
 * StatisticsCard, whose StatisticsRow and StatisticsHeader objects draw the rows and title in the
 * theme's light or dark layouts.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountManager;
import com.wellaren.model.LabelValueItem;
import com.wellaren.model.forum.Account;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import keepdeal.price.hatke.R;

public final class ForumStatisticsFragment extends Fragment {

    /**** GLOBALS *****/
    protected ApplicationContext appContext;
    /**
     * Found in the activity's view hierarchy and kept across loads, so later results can replace
     * the content of the card already shown.
     */
    private CardViewNative statsCard;
    protected long moduleId;
    /**
     * Looked up once from moduleId; fetchStatistics reads its forumInfo, so it must be set before
     * any task starts.
     */
    private Account moduleData;
    private TextView emptyView;
    /**
     * The most recent load task, checked by the refresh handler so that taps during a load don't
     * start a second one.
     */
    private LoadStatisticsTask loadTask;

     @Override
     public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            appContext = (ApplicationContext) getActivity().getApplicationContext();
        }


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            // The theme string is compared with "DARK" exactly; any other value, in any letter
            // case, gets the light layout.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return inflater.inflate(R.layout.forum_statistics_dark, null);
            else
                return inflater.inflate(R.layout.forum_statistics_light, null);
        }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        moduleData = appContext.accountManager.getAccount(moduleId);

        // Both views start hidden, and only onPostExecute reveals one of them, so nothing but the
        // progress bar shows during the first load.
        statsCard =  getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);
        
        emptyView = getActivity().findViewById( R.id.empty);
        emptyView.setVisibility(View.GONE);
        loadTask = new LoadStatisticsTask();
        loadTask.execute(new Void[0]);
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on a color string it can't parse; the catch logs this so the
        // menu still appears with the icon its XML gives.
        try {
            MenuItem menuRefreshItem = menu.findItem(R.id.menu_refresh);
            int color = Color.parseColor(appContext.config.theme.ActionBarBgColor);
            // A white contrast color picks the white icon and anything else picks the black one.
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                menuRefreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuRefreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
	


	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			// Only start a new load when no load is still running
			if (loadTask==null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute(new Void[0]);
		}
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 111 reloads at once, without the running-task check that the refresh item
		// uses.
		case 111: {
			loadTask = new LoadStatisticsTask();
			loadTask.execute(new Void[0]);
		}
		}
	}
	
	/**
	 * Fades nothing itself; it only hides the bar once the fade-out ends, so the bar fades before
	 * it leaves the layout.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

	}
	
	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null here, and the resulting exception is logged rather than
				// stopping the task from starting.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				 progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
		    return fetchStatistics();
		}

		/**
		 * Any exception from either manager call is logged and yields null, which onPostExecute
		 * handles as a failed load.
		 */
		private AccountManager.Result<ForumStatistics> fetchStatistics() {
		    AccountManager.Result<ForumStatistics> result = null;
		    try {
		        if (moduleData.forumInfo == null)
		            appContext.accountManager.loadForumInfo(moduleId);

		        result = appContext.accountManager.getStatistics(moduleId);
		    } catch (Exception e) {
		        ErrorLogger.log(e);
		    }

		    return result;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object obj) {
			 AccountManager.Result<ForumStatistics> result = (AccountManager.Result<ForumStatistics>) obj;
			    // Once the fragment is detached, getString and getActivity can't be used, so the
			    // result is dropped before any view or string is touched.
			    if (!isAdded()) return;
			    if (result == null || !result.success || result.data == null) {
			        // failed
			        statsCard.setVisibility(View.GONE);
			        emptyView.setVisibility(View.VISIBLE);
			        // The toast appears only for a non-empty message; a null result or a blank
			        // message shows just the empty view.
			        if (result != null && result.message != null && result.message.length() > 0) {
			            Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			        }
			    } else {
			        // success

			        DecimalFormat df = new DecimalFormat();

			        // Rows follow a fixed order (threads, posts, members, active, online, guests),
			        // and any null count is left out. In an English locale the default
			        // DecimalFormat groups digits, so 1234567 shows as "1,234,567".
			        List<LabelValueItem> items = new ArrayList<LabelValueItem>();

			        if (result.data.totalThreads != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.total_threads);
			            item.value = df.format(result.data.totalThreads);
			            items.add(item);
			        }
			        if (result.data.totalPosts != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.total_posts);
			            item.value = df.format(result.data.totalPosts);
			            items.add(item);
			        }
			        if (result.data.totalMembers != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.total_members);
			            item.value = df.format(result.data.totalMembers);
			            items.add(item);
			        }
			        if (result.data.activeMembers != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.active_members);
			            item.value = df.format(result.data.activeMembers);
			            items.add(item);
			        }
			        if (result.data.totalOnline != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.total_online);
			            item.value = df.format(result.data.totalOnline);
			            items.add(item);
			        }
			        if (result.data.guestOnline != null) {
			            LabelValueItem item = new LabelValueItem();
			            item.label = getString(R.string.guest_online);
			            item.value = df.format(result.data.guestOnline);
			            items.add(item);
			        }

			        // A successful result whose counts are all null still ends in the empty view,
			        // not in an empty card.
			        if (items.size() > 0) {
			            StatisticsCard statsCardContent = new StatisticsCard(appContext);
			            statsCardContent.items = items;
			            statsCardContent.w();

			            // The first result is set with setCard; later ones go through a(...) on
			            // the card view that already holds a card.
			            if (statsCard.getCard() == null) {
			            	statsCard.setCard(statsCardContent);
			            } else {
			                statsCard.a(statsCardContent);
			            }

			            statsCard.setVisibility(View.VISIBLE);
			            emptyView.setVisibility(View.GONE);
			        } else {
			            statsCard.setVisibility(View.GONE);
			            emptyView.setVisibility(View.VISIBLE);
			        }
			    }

			    // Hide progress
			    try {
			        // The fragment's view may be gone by now; in that case the bar is left as it
			        // is.
			        if (getView()!=null) {
			        	ProgressBar progressBar = getView().findViewById(R.id.progress);
			            Animation anim = AnimationUtils.loadAnimation(getActivity(),
			                    R.anim.fade_out_fast);
			            anim.setAnimationListener(new ProgressHideListener(progressBar));
			            progressBar.startAnimation(anim);
			        }
			    } catch (Exception ex) {
			        ErrorLogger.log(ex);
			    }
		}

	}
	
	/**
	 * Built fresh for each successful load from the items list, which must be set before c() runs,
	 * because c() iterates it.
	 */
	public final class StatisticsCard extends a_2 {
	    List<LabelValueItem> items;

		public StatisticsCard(Context context) {
	        super(context);

	    }

	    @Override
	    protected final i a() {
	        StatisticsHeader header = new StatisticsHeader(v);
	        header.A = getString(R.string.statistics);
	        return header;
	    }

	    @Override
	    protected final void b() {
	        a(false);
	    }

	    private List<a_2.c_2> rows;

	    /**
	     * Every call discards the previous rows list and builds a new one, giving each item the
	     * same list icon.
	     */
	    @Override
	    protected final List<a_2.c_2> c() {
	        rows = new ArrayList<a_2.c_2>();

	        for (LabelValueItem item : items) {
	            StatisticsRow row = new StatisticsRow(this);
	            row.label = item.label;
	            row.value = item.value;
	            row.iconResId = R.drawable.ic_view_list_grey600_18dp;

	            rows.add(row);
	        }

	        return rows;
	    }

	    /**
	     * The cast assumes that every row given here comes from c(), so each one is a
	     * StatisticsRow.
	     */
	    @Override
	    public final View a(a_2.c_2 cardRow, View view) {
	        // Retrieve elements
	        TextView label = view.findViewById(R.id.row_label);
	        TextView value = view.findViewById(R.id.row_value);
	        ImageView icon = view.findViewById(R.id.icon);

	        StatisticsRow statsRow = (StatisticsRow) cardRow;

	        label.setText(statsRow.label);

	        // Values longer than 20 characters are cut: a 25-character value shows its first 19
	        // characters plus "...", while a value of exactly 20 characters shows whole.
	        if (statsRow.value.length() > 20)
	            value.setText(statsRow.value.substring(0, 19) + "...");
	        else
	            value.setText(statsRow.value);

	        icon.setImageResource(statsRow.iconResId);
	        // Every icon gets the same fixed translucent tint (alpha 200 of 255), whatever the
	        // theme.
	        icon.setColorFilter(Color.argb(200, 60, 178, 239));

	        return view;
	    }

	    @Override
	    public final int d() {
	        // Uses the same "DARK" test as onCreateView, so the rows match the fragment's layout.
	        if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
	            return R.layout.forum_statistics_cardwithlist_item_dark;
	        else
	            return R.layout.forum_statistics_cardwithlist_item_light;
	    }

	    /**
	     * Holds the strings that a(cardRow, view) displays; the value is already formatted, so no
	     * formatting happens at draw time.
	     */
	    public final class StatisticsRow extends a_2.a_3 {
	        public String label;
	        public String value;
	        public int iconResId;

	        public StatisticsRow(b_2 parentCard) {
	            super(parentCard);

	            // The anonymous handler shows the row's full value in a long toast, the one place
	            // where a trimmed value appears complete.
	            a(new a_2.d_2() {
	                @Override
	                public final void a(a_2.c_2 cardRow) {
	                    StatisticsRow statsRow = (StatisticsRow) cardRow;
	                    Toast.makeText(appContext, statsRow.value, Toast.LENGTH_LONG)
	                            .show();
	                }
	            });
	        }
	    }

	    public final class StatisticsHeader extends i {

	        public StatisticsHeader(Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }

	        /**
	         * When this is null or empty, the header icon view is hidden instead of being loaded.
	         */
	        public String iconUrl;

	        @Override
	        public final void a(View view) {
	            if (view == null)
	                return;

	            // Each view lookup is null-checked, so a header layout without an icon or title
	            // view is still drawn without error.
	            SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
	            if (iconView != null) {
	                if (TextUtils.isEmpty(iconUrl)) {
	                    iconView.setVisibility(View.GONE);
	                } else {
	                    try {
	                        // The new image request passes in the view's current controller, and
	                        // any failure while building it is logged so the title is still set.
	                        iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
	                                .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
	                                .a(false)
	                                .a(iconView.getController())
	                                .c());
	                    } catch (Exception ex) {
	                        ErrorLogger.log(ex);
	                    }
	                }
	            }

	            TextView headerText = view.findViewById(R.id.card_header_title);
	            if (headerText != null) {
	                // A holds the text set in StatisticsCard.a(), the localized "statistics"
	                // string, and its color follows the same "DARK" theme test.
	                headerText.setText(A);
	                if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
	                    headerText.setTextColor(appContext.getResources()
	                            .getColor(R.color.theme_dark_title));
	                else
	                    headerText.setTextColor(appContext.getResources()
	                            .getColor(R.color.theme_light_title));
	            }
	        }
	    }
	}
}
