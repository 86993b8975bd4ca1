/*
 * Helpers shared by the list tests: they pick data service requests out of the started-service
 * queue, run them, open a branch detail, and read rows, row texts and section headers from a
 * screen's ListView. Most callers first open a screen, then run its request with
 * runStartedService, then read rows. Each read of the queue consumes it.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support of the list screens: the data service they start, their rows. */
final class Lists {

    private Lists() {
    }

    /** The next data service request that was started (other started services are skipped), or null. */
    static Intent nextDataServiceRequest() {
        // Each getNextStartedService call removes one intent from the queue, so started services
        // that are not PEDataService are dropped here and later calls cannot see them.
        Intent intent;
        do {
            intent = shadowOf(StandIn.app()).getNextStartedService();
        } while (intent != null && !PEDataService.class.getName().equals(intent.getComponent().getClassName()));
        // Null means the queue ran empty without a data service request.
        return intent;
    }

    /** Runs the data service request a screen started, as the system would, until the condition holds. */
    static void runStartedService(BooleanSupplier done) {
        Intent intent = nextDataServiceRequest();
        // Stops the test with a clear message here, before runService is handed a null intent.
        assertNotNull("no data service started", intent);
        StandIn.runService(intent, done);
    }

    /** The detail of a row of the branches list (0 Bahrenfeld, 1 Altstadt, 2 Winterhude), the branches loaded first. */
    static BranchesDetailActivity openBranchDetail(int row) {
        StandIn.loadModule(Feature.Branches, "Filialen");
        BranchesActivity list = StandIn.open(BranchesActivity.class, StandIn.openTile("Filialen"));
        // The row index follows the sorted order, so 1 opens Markt Altstadt.
        rows(list).get(row).performClick();
        return StandIn.open(BranchesDetailActivity.class, StandIn.nextStartedActivity());
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    /** The rows the list shows, as its adapter builds them. */
    static List<View> rows(Activity screen) {
        // The rows come from StandIn.rows on the screen's ListView, found by R.id.list.
        return StandIn.rows(list(screen));
    }

    static List<String> mainTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen)) {
            // Reads the R.id.mainText view of each row, in list order.
            texts.add(StandIn.text(row, R.id.mainText));
        }
        return texts;
    }

    /** The text of the row's section header, or null when the header is hidden. */
    static String section(View row) {
        View header = row.findViewById(R.id.section);
        // The header is a group whose first child is the TextView; INVISIBLE and GONE both count
        // as hidden and give null.
        return header.getVisibility() == View.VISIBLE ? ((TextView) ((android.view.ViewGroup) header).getChildAt(0)).getText().toString() : null;
    }
}
