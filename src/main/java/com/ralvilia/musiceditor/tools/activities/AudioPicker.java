/*
 * Lets the user pick audio files from two tabbed pages and gathers the picks in a list shown in a
 * bottom RecyclerView that can be collapsed. When the user presses next, it passes the list on to
 * a mix or merge screen, or returns it to the calling activity. The operation key read from the
 * launching intent controls four things: whether the bottom list is shown, the toolbar title, the
 * two-item limit for mixing, and what the next button does. putSelectAudio is the public way to
 * add a pick, and the adapter's deleteSize callback keeps the counter correct when an item is
 * removed. Both work on the same selectedaudio list that the adapter displays.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.SelectedAudioAdapter;
import com.ralvilia.musiceditor.tools.adapters.ViewPagerAdapter;
import com.ralvilia.musiceditor.tools.fragments.FileManagerFragment;
import com.ralvilia.musiceditor.tools.fragments.Mp3GalleryFragment;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;
import com.ralvilia.musiceditor.tools.utils.SwipeAndDragHelper;

import java.util.ArrayList;

public class AudioPicker extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    LinearLayout next_layout, up;
    RecyclerView recycler_view;
    TextView next, toolbarText;
    ArrayList<MusicModel> selectedaudio;
    SelectedAudioAdapter adapter;
    /**
     * Holds the operation key from the launching intent. Every branch in this activity compares it
     * with equals.
     */
    public String getValue = "";
    /**
     * When true, the next button returns the selection to the caller with a result instead of
     * opening a new screen.
     */
    boolean isAppendSong = false;
    ImageView up_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);

        getValue = getIntent().getStringExtra(Constants.PASSVALUE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must be created before setAdapter runs, because the adapter is built over this same list
        // object and later additions reach it directly.
        selectedaudio = new ArrayList<>();
        next_layout = (LinearLayout) findViewById(R.id.next_layout);
        up = (LinearLayout) findViewById(R.id.up);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        next = (TextView) findViewById(R.id.next);
        toolbarText = (TextView) findViewById(R.id.toolbarText);

        // Only video conversion changes the title. Every other key keeps the title from the
        // layout.
        if (getValue.equals(Constants.VIDIEO_CONVETER)) {
            toolbarText.setText("Select Video");
        }
        visibleBottumRecyclerview(getValue);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager adapter must be set before setupWithViewPager, which takes the tab titles from
        // it.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setAdapter();
        next_layout.setOnClickListener(this);

        isAppendSong = getIntent().getBooleanExtra(Constants.IS_APPEND_SONG, false);
        up_img = (ImageView) findViewById(R.id.up_img);

        // This params object stays in use after onCreate because the up listener changes its
        // height. It starts at recyclerview_height2.
        final ViewGroup.LayoutParams params = recycler_view.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height2);
        recycler_view.smoothScrollToPosition(0);
        recycler_view.setLayoutParams(params);

        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener finds the current state by comparing the stored height with
                // recyclerview_height, then switches to the other size. The arrow rotation
                // follows: 180 for recyclerview_height and 0 for recyclerview_height2.
                if (params.height != getResources().getDimensionPixelSize(R.dimen.recyclerview_height)) {
                    params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height);
                    recycler_view.setLayoutParams(params);
                    up_img.setRotation(180);
                    recycler_view.smoothScrollToPosition(0);
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.recyclerview_height2);
                    recycler_view.smoothScrollToPosition(0);
                    recycler_view.setLayoutParams(params);
                    up_img.setRotation(0);
                }
            }
        });
    }

    /**
     * Single-file operations such as trim, convert, split or tag editing hide both the list and
     * its up handle. Any other key shows the list, and the else branch leaves up with its layout
     * visibility.
     */
    private void visibleBottumRecyclerview(String getValue) {
        if (getValue.equals(Constants.TRIM_AUDIO) || getValue.equals(Constants.AUDIO_CONVETER)
                || getValue.equals(Constants.VIDIEO_CONVETER) || getValue.equals(Constants.COMPRESS_AUDIO)
                || getValue.equals(Constants.SPLIT_AUDIO) || getValue.equals(Constants.REVERSE_AUDIO)
                || getValue.equals(Constants.SPEED_EDITOR) || getValue.equals(Constants.TAG_EDITOR)
                || getValue.equals(Constants.REMOVE_PART)|| getValue.equals(Constants.MUTE_PART)
                || getValue.equals(Constants.VOLUME_BOOSTER)) {
            recycler_view.setVisibility(View.GONE);
            up.setVisibility(View.GONE);
        } else {
            recycler_view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears the played flag, then appends the model. In mix mode at most two items are kept: with
     * two already picked, a third is refused with a toast and the list does not change.
     */
    public void putSelectAudio(MusicModel musicModel) {
        musicModel.setPlayed(false);
        if (selectedaudio != null) {
            if (getValue.equals(Constants.MIX_AUDIO)) {
                if (selectedaudio.size() < 2) {
                    selectedaudio.add(musicModel);
                } else {
                    Toast.makeText(this, "You Cannot Select More Than Two Audio..!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                selectedaudio.add(musicModel);
            }

            // The counter is padded to two digits. Three items show "03" and twelve show "12". The
            // width check uses the list size while the text uses the adapter's count.
            if (selectedaudio.size() > 0) {
                if (next_layout.getVisibility() == View.GONE) {
                    next_layout.setVisibility(View.VISIBLE);
                }
                if (selectedaudio.size() < 10) {
                    next.setText("0" + String.valueOf(adapter.getItemCount()));
                } else {
                    next.setText(String.valueOf(adapter.getItemCount()));
                }
            }
        } else {
            next_layout.setVisibility(View.GONE);
        }
        // Always runs, including when an item was refused, so the bottom list redraws from the
        // shared list.
        adapter.notifyDataSetChanged();
    }

    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        // The adapter reports how many items remain after a removal. Zero hides the next button,
        // and any other count is padded the same way as in putSelectAudio.
        adapter = new SelectedAudioAdapter(AudioPicker.this, selectedaudio, new RecyclerItemClick() {
            @Override
            public void deleteSize(int selectedSize, boolean isPrepared) {
                if (selectedSize > 0) {
                    if (selectedSize < 10) {
                        next.setText("0" + String.valueOf(adapter.getItemCount()));
                    } else {
                        next.setText(String.valueOf(adapter.getItemCount()));
                    }
                } else {
                    next_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(int poition) {

            }

            @Override
            public void onClickPlay(int position, boolean b) {
            }

            @Override
            public void updateIfPlayedPosition(int playedPosition) {

            }
        }, false);
        // The swipe-and-drag callback wraps the adapter. The adapter is given the touch helper,
        // and the helper is attached only after the adapter is set on the RecyclerView.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
        adapter.setTouchHelper(touchHelper);
        recycler_view.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recycler_view);
    }

    /**
     * The gallery page comes first and the file manager page second. Their titles become the tab
     * labels.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Mp3GalleryFragment(), "Gallery");
        adapter.addFragment(new FileManagerFragment(), "FileManager");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The next button is the only view registered with this listener.
        if (v == next_layout) {
            passDatatoNextLayout();
        }
    }

    private void passDatatoNextLayout() {

        // For every other operation key the next button does nothing.
        if (getValue.equals(Constants.MERGE_AUDIO) || getValue.equals(Constants.MIX_AUDIO)) {
            // Append mode returns whatever has been picked, with no minimum count, under the
            // result code SELECT_AUDIO_CODE, and then closes the picker.
            if (isAppendSong) {
                Intent returnIntent = new Intent();
                returnIntent.putParcelableArrayListExtra(Constants.PASSMODEL, selectedaudio);
                setResult(Constants.SELECT_AUDIO_CODE, returnIntent);
                finish();
            } else if (selectedaudio.size() >= 2) {
                if (getValue.equals(Constants.MIX_AUDIO)) {
                    Intent mixAudio = new Intent(AudioPicker.this, MixAudio.class);
                    mixAudio.putParcelableArrayListExtra(Constants.PASSMODEL, selectedaudio);
                    // The new screen is started with CLEAR_TOP and the picker then finishes, so
                    // the picker does not stay on the back stack.
                    mixAudio.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mixAudio);
                    finish();
                } else {
                    Intent mergeAudio = new Intent(AudioPicker.this, MergeAudio.class);
                    mergeAudio.putParcelableArrayListExtra(Constants.PASSMODEL, selectedaudio);
                    mergeAudio.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mergeAudio);
                    finish();
                }
            } else {
                Toast.makeText(this, "Please Add Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
