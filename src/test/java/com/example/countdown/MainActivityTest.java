package com.example.countdown;

import android.view.View;
import android.widget.TextView;

import com.example.countdown.activity.MainActivity;
import com.example.countdown.ui.fragment.ProjectFragment;
import com.dexafree.materialList.view.MaterialListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithTheStoredProjectAsACard() {
        storeProject(1000L, "Exam", 10);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectFragment fragment = (ProjectFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        MaterialListView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // the project's card, then the welcome card
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Exam", ((TextView) card.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Exam note", ((TextView) card.findViewById(R.id.supportingText)).getText().toString());
        assertEquals("10 days left",
                ((TextView) card.findViewById(R.id.title)).getText().toString());
    }
}
