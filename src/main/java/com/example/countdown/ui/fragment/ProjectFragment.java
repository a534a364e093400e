/*
 * Shows every visible project as a card in a material list, followed by a welcome card until the
 * user confirms it. init routes card taps to ProjectActivity using the card tag, opens AddActivity
 * from the floating button after a circular reveal, applies the theme colour and builds the list.
 * refresh clears the adapter and rebuilds it from ProjectManager. EventBus events for a theme
 * change, an added or refreshed project, or a finished sync rerun the matching step. mActivity is
 * captured in onAttach and is used to format the countdown titles.
 */
package com.example.countdown.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.dexafree.materialList.card.OnActionClickListener;
import com.dexafree.materialList.card.action.WelcomeButtonAction;
import com.dexafree.materialList.listeners.RecyclerItemClickListener;
import com.dexafree.materialList.view.MaterialListView;
import com.example.countdown.AppConfigure;
import com.example.countdown.R;
import com.example.countdown.activity.AddActivity;
import com.example.countdown.activity.ProjectActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.material.MyMaterialList;
import com.example.countdown.ui.material.ProjectCardProvider;
import com.example.countdown.util.CircularAnim;
import com.example.countdown.util.TimeUtil;
import com.example.countdown.util.Utils;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Projects fragment
 */
public class ProjectFragment extends BaseFragment{

    private MyMaterialList mListView;
    /**
     * Set in onAttach and passed by addCards to TimeUtil when formatting each countdown title.
     */
    public Activity mActivity;
    private FloatingActionButton btnAdd;
    /**
     * Blocks a nested refresh while a rebuild is running. It is set true at the start of refresh
     * and cleared at the end.
     */
    private boolean refreshing=false;

    // #mark - Initializing Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * THEME_CHANGED recolours the add button with the current theme. ADD_PROJECT,
     * REFREASH_PROJECT and SYNCHRONIZATION_END reload the list. EventBus calls this on the main
     * thread, so views can be touched here.
     */
    public void onEventMainThread(Event event) {

        if (event.getCode() == Event.THEME_CHANGED) {
            // Relies on btnAdd, which init assigns before calling initUI.
            btnAdd.setBackgroundTintList(ColorStateList.valueOf (AppConfigure.THEME_COLOR));
        }else if(event.getCode()==Event.REFREASH_PROJECT||event.getCode()==Event.ADD_PROJECT){
            Logger.i("Project Fragment has received refresh event");
            refresh();
        }else if (event.getCode()==Event.SYNCHRONIZATION_END){
            Logger.i("Project Fragment has received event:SYNCHRONIZATION_END");
            refresh();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

    }

    public MaterialListView getListView() {
        return mListView;
    }

    // #region - Methods - BaseFragment callbacks

    /**
     * Initializing additional data or UI elements
     */
    @Override
    protected void init() {
        mListView = (MyMaterialList) findViewById(R.id.material_listview);

        mListView.addOnItemTouchListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(Card card, int position) {
                // The tag holds the project id set in addCards, or -1 for the welcome card. It is
                // read back through its string form, and -1 opens nothing.
                long id= Long.parseLong(card.getTag().toString());
                if (id!=-1){
                    Intent it=new Intent(getActivity(),ProjectActivity.class);
                    it.putExtra("id",id);
                    startActivity(it);
                }
            }

            @Override
            public void onItemLongClick(Card card, final int position) {
            }
        });

        btnAdd = (FloatingActionButton) findViewById(R.id.fab);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircularAnim.fullActivity(getActivity(), btnAdd).color(AppConfigure.THEME_COLOR)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                // The activity starts only once the reveal animation has finished.
                                startActivity(new Intent(getActivity(), AddActivity.class));
                            }
                        });
            }
        });
        initUI();
        refresh();

    }

    @Override
    protected void initUI() {
        super.initUI();

        // Calls the event handler directly, without posting to the bus, so the button takes the
        // current theme colour.
        onEventMainThread(new Event(Event.THEME_CHANGED,AppConfigure.THEME_COLOR));

    }

    /**
     * 将数据库所有事件添加到框架中
     */
    private void addCards(List<Project> list) {
        if (list.size() > 0) {
            for (Project project : list
                    ) {
                // Hidden projects are skipped here as well as being filtered by the caller's
                // query.
                if(!project.getVisible()) continue;
                // The tag is the project id that the item click listener reads. The title is the
                // countdown text built from Utils.recycle's result for this project.
                Card card = new Card.Builder(getActivity())
                        .setTag(project.getId())
                        .withProvider(new ProjectCardProvider())
                        .setSubtitle(project.getName())
                        .setDescription(project.getNote())
                        .setTitleColor(Color.WHITE)
                        .setSubtitleResourceColor(R.color.description_color)
                        .setDescriptionResourceColor(R.color.description_color)
                        .setTitle(TimeUtil.getCountdownFormat(Utils.recycle(getActivity(),project), mActivity))
                        .setDrawable(project.getImage()).endConfig()
                        .build();
                mListView.getAdapter().add(card);
            }
        }
    }

     //从数据库刷新事件

    public void refresh() {
        // Each refresh clears every card and re-adds the full list rather than updating cards in
        // place.
        if (!refreshing){
            refreshing=true;
        List<Project> list = ProjectManager.getInstance().getVisibleProjects();
        mListView.getAdapter().clearAll();
        addCards(list);


        // The welcome card appears while KEY_WELCOME is unset or true. Its confirm button stores
        // false and calls refresh, which rebuilds the list without it, since by then the flag has
        // been reset.
        if (sp.getBoolean("KEY_WELCOME", true)) {
            Card card = new Card.Builder(getActivity()).setTag(-1)
                    .setDismissible()
                    .withProvider(new CardProvider<>())
                    .setLayout(R.layout.material_welcome_card_layout)
                    .setTitleColor(Color.WHITE)
                    .setSubtitle(R.string.welcome_to_use)
                    .setDescription(R.string.welcome_to_use_subtitle)
                    .setBackgroundColor(AppConfigure.THEME_COLOR)
                    .setTitleColor(Color.WHITE)
                    .setDescriptionColor(Color.WHITE)
                    .setSubtitleColor(Color.WHITE)
                    .setDividerColor(Color.WHITE)
                    .addAction(R.id.ok_button, new WelcomeButtonAction(getActivity())
                            .setText(R.string.confirm)
                            .setTextColor(Color.WHITE)
                            .setListener(new OnActionClickListener() {
                                @Override
                                public void onActionClicked(View view, Card card) {
                                    spe.putBoolean("KEY_WELCOME", false).commit();
                                    refresh();

                                }
                            })).endConfig().build();

            mListView.getAdapter().add(card);
        }
            // Reset so that the next event can rebuild the list.
            refreshing=false;

        }
    }

    // #endregion
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so addCards can format countdowns with this activity.
        this.mActivity=activity;
    }


}
