/*
 * Hosts one content fragment, chosen by the "target" extra, together with a two-state player UI: a
 * small control bar and a full-height expanded view, plus an error banner. The visibility of all
 * three is kept in static flags on PlayerService. onCreate and onResume rebuild the views from
 * those flags, and the arrow buttons, the drag gesture, the back key and the error tap change both
 * the views and the flags. Button taps only send action intents to PlayerService. The activity
 * registers with MyObservable, and update switches icons, titles and views in response to string
 * notifications. checkMoreAvailability greys the previous and next icons at either end of the
 * playlist.
 */
package org.mitetra.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

import org.mitetra.R;
import org.mitetra.fragment.ArchiveFragment;
import org.mitetra.fragment.NewsDetailFragment;
import org.mitetra.fragment.ProgramListFragment;
import org.mitetra.javaclasses.Constants;
import org.mitetra.javaclasses.MyObservable;
import org.mitetra.javaclasses.Utility;
import org.mitetra.service.PlayerService;

@SuppressWarnings("ALL")
public class DisplayActivity extends AppCompatActivity implements Observer
{
    private Activity activity=this;
    private View playerControl;
    private View bigLayout;
    private View errorView;
    private ActionBar actionBar;
    /**
     * Full display height in pixels, used as the off-screen offset when the expanded view slides
     * in or out.
     */
    private int screenHeight;
    /**
     * Layout params of bigLayout, shared by all handlers; their top margin holds the current drag
     * offset and is reset to 0 after a collapse or release.
     */
    private RelativeLayout.LayoutParams params;


    /**
     * Carried as the serializable "target" extra; it decides which fragment onCreate adds to the
     * frame.
     */
    public enum Target
    {
        PROGRAM_LIST,
        ARCHIVES,
        NEWS_DETAIL
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        // Paired with deleteObserver in onDestroy, so a destroyed activity stops receiving update
        // calls.
        MyObservable.getInstance().addObserver(this);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        screenHeight=getWindowManager().getDefaultDisplay().getHeight();
        final Intent intent=getIntent();
        // The "target" extra is required on a first start, because switching on a null enum throws
        // NullPointerException.
        final Target target= (Target) intent.getSerializableExtra("target");
        // A restored activity gets its fragment back from the saved state, so one is added only
        // on a first start.
        if(savedInstanceState==null)
        {
            // Each case copies the needed intent extras into the new fragment's argument bundle.
            // For NEWS_DETAIL, "detail" is stored under the key "content".
            switch (target)
            {
                case PROGRAM_LIST:
                    ProgramListFragment programListFragment=new ProgramListFragment();
                    Bundle bundle=new Bundle();
                    Serializable data= intent.getSerializableExtra("prog");
                    bundle.putSerializable("prog",data);
                    programListFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.frame,programListFragment).commit();
                    break;
                case NEWS_DETAIL:
                    String detailContent= intent.getStringExtra("detail");
                    String detailTitle=intent.getStringExtra("title");
                    NewsDetailFragment newsDetailFragment=new NewsDetailFragment();
                    Bundle bundle2=new Bundle();
                    bundle2.putString("content",detailContent);
                    bundle2.putString("title",detailTitle);
                    newsDetailFragment.setArguments(bundle2);
                    getSupportFragmentManager().beginTransaction().add(R.id.frame,newsDetailFragment).commit();
                    break;
                case ARCHIVES:
                    String url= intent.getStringExtra("url");
                    ArchiveFragment archiveFragment=new ArchiveFragment();
                    Bundle bundle1=new Bundle();
                    bundle1.putString("url",url);
                    archiveFragment.setArguments(bundle1);
                    getSupportFragmentManager().beginTransaction().add(R.id.frame,archiveFragment).commit();
                    break;
            }
        }
        bigLayout=findViewById(R.id.bigLayout);
        playerControl=findViewById(R.id.playerControl);
        errorView= findViewById(R.id.error);
        // The bar and the expanded view are restored from the shared static flags, so their state
        // carries across screens that use the same flags.
        if(!PlayerService.playerControlVisibility)
            playerControl.setVisibility(View.GONE);
        else
            playerControl.setVisibility(View.VISIBLE);
        if(!PlayerService.bigViewVisibility)
            bigLayout.setVisibility(View.GONE);
        else
        {
            // The artwork is scaled evenly by screen height over image height. For example, a 1920
            // px screen and a 640 px image give a factor of 3 on both axes. Any exception is
            // swallowed, so bigLayout is still shown without the artwork.
            try {
                ImageView imageView = (ImageView) findViewById(R.id.backImage);
                Drawable drawable = Utility.playingDrawable;
                Matrix matrix = imageView.getImageMatrix();
                matrix.reset();
                // With no artwork, the default background is shown and the dimming overlay is
                // hidden.
                if (drawable != null) {
                    findViewById(R.id.opacityView).setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(Utility.playingDrawable);
                    float imageHeight = imageView.getDrawable().getIntrinsicHeight();
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    float factor = metrics.heightPixels / imageHeight;
                    matrix.postScale(factor, factor);
                    imageView.setImageMatrix(matrix);
                } else {
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(R.drawable.background);
                    findViewById(R.id.opacityView).setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            bigLayout.setVisibility(View.VISIBLE);
        }
        if(PlayerService.errorViewVisibility)
        {
            errorView.setVisibility(View.VISIBLE);
        }
        else
        {
            errorView.setVisibility(View.GONE);
        }
        // The drag offset starts at 0, so the expanded view sits at the top when it first appears.
        params= (RelativeLayout.LayoutParams) bigLayout.getLayoutParams();
        params.setMargins(0,0,0,0);
        bigLayout.setLayoutParams(params);


        // These listeners only send an action to PlayerService. The play and pause icons are
        // switched later, in update, when a matching notification arrives.
        View.OnClickListener pauseClick=new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1=new Intent(activity,PlayerService.class);
                intent1.setAction(Constants.NOTIFY_PAUSE);
                startService(intent1);
            }
        };
        View.OnClickListener playClick=new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1=new Intent(activity, PlayerService.class);
                intent1.setAction(Constants.NOTIFY_PLAY);
                startService(intent1);
            }
        };
        View.OnClickListener prevClick=new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1=new Intent(activity, PlayerService.class);
                intent1.setAction(Constants.NOTIFY_PREVIOUS);
                startService(intent1);
            }
        };
        View.OnClickListener nextClick=new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent1=new Intent(activity, PlayerService.class);
                intent1.setAction(Constants.NOTIFY_NEXT);
                startService(intent1);
            }
        };
        // The small bar and the expanded view share the same four listeners, so both sets of
        // buttons act the same way.
        findViewById(R.id.pause).setOnClickListener(pauseClick);
        findViewById(R.id.pauseBig).setOnClickListener(pauseClick);
        findViewById(R.id.play).setOnClickListener(playClick);
        findViewById(R.id.playBig).setOnClickListener(playClick);
        findViewById(R.id.prev).setOnClickListener(prevClick);
        findViewById(R.id.prevBig).setOnClickListener(prevClick);
        findViewById(R.id.next).setOnClickListener(nextClick);
        findViewById(R.id.nextBig).setOnClickListener(nextClick);

        // Sets the prev and next icons for the current position before any notification arrives.
        checkMoreAvailability();
        // Expands the player: the bar is hidden and the artwork is loaded with the same scaling as
        // in onCreate.
        findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playerControl.setVisibility(View.GONE);
                try {
                    ImageView imageView = (ImageView) findViewById(R.id.backImage);
                    Drawable drawable = Utility.playingDrawable;
                    Matrix matrix = imageView.getImageMatrix();
                    matrix.reset();
                    if (drawable != null) {
                        findViewById(R.id.opacityView).setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(drawable);
                        float imageHeight = imageView.getDrawable().getIntrinsicHeight();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        float factor = metrics.heightPixels / imageHeight;
                        matrix.postScale(factor, factor);
                        imageView.setImageMatrix(matrix);
                    } else {
                        imageView.setImageDrawable(null);
                        imageView.setImageResource(R.drawable.background);
                        findViewById(R.id.opacityView).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                // The expanded view is made visible and animated only in onAnimationEnd, so the
                // two animations run one after the other rather than overlapping.
                Animator animator=Utility.quintEaseInAnimation(playerControl,200,0,(int)getResources().getDimension(R.dimen.player_control_bar_height));
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bigLayout.setVisibility(View.VISIBLE);
                        Utility.quintEaseInAnimation(bigLayout,500, screenHeight-10,0);
                        // The action bar is hidden 385 ms after the expanded view starts sliding,
                        // rather than at once.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                actionBar.hide();
                            }
                        },385);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                // The flags change at tap time, not when the animation ends, so onResume or back
                // presses mid-animation already see the expanded state.
                PlayerService.bigViewVisibility=true;
                PlayerService.playerControlVisibility=false;
            }
        });

        // Collapses the player: the action bar comes back at once, and the bar is restored when
        // the expanded view's animation ends.
        findViewById(R.id.arrowBig).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animator animator=Utility.quintEaseInAnimation(bigLayout,500,0,screenHeight);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        playerControl.setVisibility(View.VISIBLE);
                        Utility.quintEaseInAnimation(playerControl,200,
                                (int) getResources().getDimension(R.dimen.player_control_bar_height),0);
                        // Clears any offset left by a drag, so the next expand starts at the top.
                        params.setMargins(0,0,0,0);
                        bigLayout.setLayoutParams(params);
                        bigLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                actionBar.show();
                PlayerService.bigViewVisibility=false;
                PlayerService.playerControlVisibility=true;
            }
        });

        // Lets the user drag the expanded view down by moving its top margin. yStart, lastY and
        // directionDown belong to this one listener and are reset on each ACTION_DOWN.
        View.OnTouchListener onTouchListener=new View.OnTouchListener() {
            float yStart=0;
            float lastY=0;
            boolean directionDown=false;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        yStart=event.getRawY();
                        lastY=event.getRawY();
                        directionDown=false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // value is the distance from the touch start. For example, a start at 500
                        // and a move to 560 gives value 60: the margin becomes 60 and the action
                        // bar is shown, since 60 is over 40. A later move to 480 gives -20 and is
                        // still applied because the margin was 60. After that, upward moves are
                        // ignored until the margin is positive again.
                        float value=event.getRawY()-yStart;
                        if(value>0 || params.topMargin>0)
                        {
                            // A drag of more than 40 px shows the action bar; a shorter one keeps
                            // it hidden.
                            if((value)>40)
                            {
                                actionBar.show();
                            }
                            else
                            {
                                actionBar.hide();
                            }
                            params.setMargins(0,(int)value,0,0);
                            bigLayout.setLayoutParams(params);
                        }
                        // Direction compares only against the previous event, so a move with no
                        // change in Y counts as not downward.
                        if(event.getRawY()>lastY)
                        {
                            directionDown=true;
                        }
                        else
                        {
                            directionDown=false;
                        }
                        lastY=event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release is decided by the last move's direction, not by distance: a
                        // final downward move collapses the view, anything else, a tap with no
                        // move included, snaps it back to 0.
                        if(directionDown)
                            findViewById(R.id.arrowBig).performClick();
                        else
                        {
                            params.setMargins(0,0,0,0);
                            bigLayout.setLayoutParams(params);
                            actionBar.hide();
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what keeps the rest of the
                // gesture coming to this listener.
                return true;
            }
        };
        bigLayout.setOnTouchListener(onTouchListener);
        // Hides the banner and clears its flag. If the expanded view is open, it is collapsed as
        // well, so one tap leaves only the small bar.
        errorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(PlayerService.errorViewVisibility)
                {
                    errorView.setVisibility(View.GONE);
                    PlayerService.errorViewVisibility=false;
                    if(PlayerService.bigViewVisibility)
                        findViewById(R.id.arrowBig).performClick();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.diplay_menu, menu);
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Switching language opens the chooser and finishes this screen, and the chooser later
        // starts TabActivity.
        if(item.getItemId()==R.id.lang)
        {
            startActivity(new Intent(activity,ChooseLanguageActivity.class));
            finish();
            return true;
        }
        // The toolbar's up arrow goes through onBackPressed, so it closes the error banner or the
        // expanded view before leaving.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Every notification must be a non-null String; any other object throws
        // ClassCastException, and a null one throws NullPointerException on the switch.
        String msg= (String) arg;
        switch (msg)
        {
            // A new item opens the expanded view directly, without the bar animation. Both play
            // and pause are hidden until a play or pause notification arrives.
            // currentPlayListItemPosition must be a valid index into playList for the title
            // lookup.
            case Constants.NOTIFY_START:

                playerControl.setVisibility(View.GONE);
                bigLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.play).setVisibility(View.GONE);
                findViewById(R.id.playBig).setVisibility(View.GONE);
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.pauseBig).setVisibility(View.GONE);
                actionBar.hide();
                // This slide starts from the full screen height, whereas the arrow's expand starts
                // from screenHeight-10.
                Utility.quintEaseInAnimation(bigLayout,500,screenHeight,0);
                PlayerService.bigViewVisibility=true;
                PlayerService.playerControlVisibility=false;

                ImageView imageView= (ImageView) findViewById(R.id.backImage);
                Drawable drawable= Utility.playingDrawable;
                Matrix matrix=imageView.getImageMatrix();
                matrix.reset();
                if(drawable!=null)
                {
                    findViewById(R.id.opacityView).setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable);
                    float imageHeight=imageView.getDrawable().getIntrinsicHeight();
                    DisplayMetrics metrics=getResources().getDisplayMetrics();
                    float factor=metrics.heightPixels/imageHeight;
                    matrix.postScale(factor,factor);
                    imageView.setImageMatrix(matrix);
                }
                else
                {
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(R.drawable.background);
                    findViewById(R.id.opacityView).setVisibility(View.GONE);
                }
                TextView title= (TextView) findViewById(R.id.titlePlaying);
                title.setText(PlayerService.playList.get(PlayerService.currentPlayListItemPosition).getTitle());
                checkMoreAvailability();
                break;
            // Playing shows pause and hides play in both views, then refreshes the title and the
            // prev and next icons for the current position.
            case Constants.NOTIFY_PLAY:
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
                findViewById(R.id.play).setVisibility(View.GONE);
                findViewById(R.id.pauseBig).setVisibility(View.VISIBLE);
                findViewById(R.id.playBig).setVisibility(View.GONE);
                TextView playingTitle= (TextView) findViewById(R.id.titlePlaying);
                playingTitle.setText(PlayerService.playList.get(PlayerService.currentPlayListItemPosition).getTitle());
                checkMoreAvailability();
                break;
            // Pause and exhausted are handled alike, so play is offered again in both views.
            case Constants.NOTIFY_PAUSE:
            case Constants.NOTIFY_EXHAUSTED:
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
                findViewById(R.id.playBig).setVisibility(View.VISIBLE);
                findViewById(R.id.pauseBig).setVisibility(View.GONE);
                break;
            case Constants.NOTIFY_ERROR:
                // INVISIBLE, rather than GONE, keeps the space the buttons take, so the rest of
                // the layout does not shift while the error shows.
                findViewById(R.id.pause).setVisibility(View.INVISIBLE);
                findViewById(R.id.play).setVisibility(View.INVISIBLE);
                findViewById(R.id.pauseBig).setVisibility(View.INVISIBLE);
                findViewById(R.id.playBig).setVisibility(View.INVISIBLE);
                findViewById(R.id.error).setVisibility(View.VISIBLE);
                // The flag lets onCreate, onResume and onBackPressed show and handle the banner on
                // later screens too.
                PlayerService.errorViewVisibility=true;
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The static flags may have been changed elsewhere while this screen was paused, so every
        // view is reapplied from them. The action bar follows the expanded view, shown only when
        // it is closed.
        if(!PlayerService.playerControlVisibility)
            playerControl.setVisibility(View.GONE);
        else
            playerControl.setVisibility(View.VISIBLE);
        if(!PlayerService.bigViewVisibility)
        {
            actionBar.show();
            bigLayout.setVisibility(View.GONE);
        }
        else
        {
            actionBar.hide();
            bigLayout.setVisibility(View.VISIBLE);
        }
        if(PlayerService.errorViewVisibility)
        {
            errorView.setVisibility(View.VISIBLE);
        }
        else
        {
            errorView.setVisibility(View.GONE);
        }
        checkMoreAvailability();
    }

    @Override
    protected void onDestroy()
    {
        MyObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Back first dismisses the error banner, then collapses the expanded view, and only then
     * leaves the screen. The banner's click may also collapse the expanded view, so one press can
     * clear both.
     */
    @Override
    public void onBackPressed()
    {
        if(PlayerService.errorViewVisibility)
        {
            errorView.performClick();
        }
        else if(PlayerService.bigViewVisibility)
            findViewById(R.id.arrowBig).performClick();
        else
            super.onBackPressed();
    }

    /**
     * Position 0 disables prev, and the last index disables next; a one-item list disables both.
     * For example, with 5 items and position 4, only next is disabled. With an empty list, size-1
     * is -1, so at position 0 prev is disabled and next stays enabled. A NullPointerException
     * leaves whichever icons were already set unchanged.
     */
    public void checkMoreAvailability()
    {
        try {
            if (PlayerService.currentPlayListItemPosition == 0) {
                ((ImageView) findViewById(R.id.prev)).setImageResource(R.drawable.ic_previous_disabled);
                ((ImageView) findViewById(R.id.prevBig)).setImageResource(R.drawable.ic_previous_disabled);
            } else {
                ((ImageView) findViewById(R.id.prev)).setImageResource(R.drawable.ic_previous);
                ((ImageView) findViewById(R.id.prevBig)).setImageResource(R.drawable.ic_previous);
            }
            if (PlayerService.currentPlayListItemPosition == PlayerService.playList.size() - 1) {
                ((ImageView) findViewById(R.id.next)).setImageResource(R.drawable.ic_next_disabled);
                ((ImageView) findViewById(R.id.nextBig)).setImageResource(R.drawable.ic_next_disabled);
            } else {
                ((ImageView) findViewById(R.id.next)).setImageResource(R.drawable.ic_next);
                ((ImageView) findViewById(R.id.nextBig)).setImageResource(R.drawable.ic_next);
            }
        }
        catch (NullPointerException e){}
    }
}
