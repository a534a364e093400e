/*
 * Checks how the main screen draws a stored project as a card, and how the same card changes when
 * the project is edited and the fragment refreshed. Each check lays the card list out again before
 * reading the first card's subtitle, title, note and image views. The project comes from
 * storeProject in the base class; its third argument is the day count that the title reports.
 */
package com.example.countdown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.countdown.activity.MainActivity;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.dexafree.materialList.view.MaterialListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns the first child of the project list, or null if the list has no rows. The list gets
     * children only once it is measured and laid out, so this method does both first.
     */
    private static View firstCard(ProjectFragment fragment) {
        MaterialListView list = fragment.getListView();
        // A fixed 1080 by 4000 pixel box is tall enough for the first card to be placed and given
        // its views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(0);
    }

    @Test
    public void startsWithTheStoredProjectAsACard() throws Exception {
        Project exam = storeProject(1000L, "Exam", 10);
        // createNewFile leaves a zero-byte file, so the path exists but holds no image data; the
        // image view is still expected to have a drawable.
        File picture = new File(context.getFilesDir(), "exam.png");
        picture.createNewFile();
        // An empty note is expected to hide the supporting text view entirely (GONE), not to show
        // it blank.
        exam.setNote("");
        exam.setImage(picture.getPath());
        ProjectManager.getInstance().updateProject(exam);

        // setup() takes the activity through create, start and resume, so the fragment in
        // main_container already has its list when it is read below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectFragment fragment = (ProjectFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        View card = firstCard(fragment);

        // the project's card, then the welcome card
        assertEquals(2, fragment.getListView().getAdapter().getItemCount());
        assertEquals("Exam", ((TextView) card.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("10 days left",
                ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The note was set to "" above, which is why GONE is expected here.
        assertEquals(View.GONE, card.findViewById(R.id.supportingText).getVisibility());
        assertNotNull(((ImageView) card.findViewById(R.id.image)).getDrawable());

        // refreshed, the reused card view shows the note again and drops the earlier picture
        exam.setNote("Exam note");
        exam.setImage("");
        ProjectManager.getInstance().updateProject(exam);
        // refresh() reloads the project from ProjectManager; without it the card would still show
        // the old note and image.
        fragment.refresh();
        // The card is looked up again after the new layout pass, because the list may bind the row
        // into a different view.
        card = firstCard(fragment);
        TextView note = card.findViewById(R.id.supportingText);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Exam note", note.getText().toString());
        assertNull(((ImageView) card.findViewById(R.id.image)).getDrawable());

        // no image at all, as an old project may have
        exam.setImage(null);
        ProjectManager.getInstance().updateProject(exam);
        fragment.refresh();
        assertNull(((ImageView) firstCard(fragment).findViewById(R.id.image)).getDrawable());
    }
}
