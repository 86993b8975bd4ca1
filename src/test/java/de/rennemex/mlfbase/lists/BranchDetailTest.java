/*
 * Opens the branch detail screen through Lists.openBranchDetail, using the StandIn config rule,
 * and checks its texts, address link, photo and map switcher, and the intents started from its
 * options menu. The first test uses branch 1, which has every field set. The second uses branch 0,
 * whose missing fields must hide their views and menu items. Each menu action is triggered through
 * onOptionsItemSelected, and the intent it starts is read back with StandIn.nextStartedActivity,
 * so the actions are checked one at a time in order.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.view.View;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branch detail, opened from the branches list. */
@RunWith(RobolectricTestRunner.class)
public class BranchDetailTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void detailShowsTheBranchSwitchesPhotoAndMapAndOffersItsActions() {
        // Branch 1 has every field the checks below read.
        BranchesDetailActivity detail = Lists.openBranchDetail(1);

        assertEquals("Markt Altstadt", detail.getTitle().toString());
        assertEquals("Markt Altstadt", StandIn.text(detail, R.id.textName));
        TextView address = detail.findViewById(R.id.textAdresse);
        // The address ends in a link label whose span carries the branch homepage URL, the same
        // one the website action opens.
        assertEquals("Marktstraße 12\n20095 Hamburg\nAnfahrt", address.getText().toString());
        URLSpan[] links = ((Spanned) address.getText()).getSpans(0, address.length(), URLSpan.class);
        assertEquals(server.standIn.baseUrl() + "/files/filiale-altstadt.html", links[0].getURL());
        assertEquals("Öffnungszeiten", StandIn.text(detail, R.id.txtWorktimeLabel));
        assertEquals("Mo–Sa 7:00–22:00 Uhr", StandIn.text(detail, R.id.textOeffnungszeiten));
        assertEquals("Marktleitung", StandIn.text(detail, R.id.txtAdministrationLabel));
        assertEquals("Anna Schulz", StandIn.text(detail, R.id.textMarktAdministration));
        assertEquals("Backshop, Paketstation, E-Ladesäulen", StandIn.text(detail, R.id.textBesonterheiten));

        // The photo from the image service; the map waits for Play services, which do not run here.
        StandIn.awaitMain(() -> ((ImageView) detail.findViewById(R.id.imageView)).getDrawable() != null);
        ViewSwitcher switcher = detail.findViewById(R.id.imageSwitcher);
        // The switcher starts on the photo (child 0) with only the show-map control visible. The
        // map overlay click flips it to child 1 and swaps the controls, and the photo overlay
        // click flips it back.
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.showMap1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.showPhoto1).getVisibility());
        detail.findViewById(R.id.showMapOwerlay1).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.showPhoto2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.showMap2).getVisibility());
        detail.findViewById(R.id.showPhotoOverlay2).performClick();
        assertEquals(0, switcher.getDisplayedChild());

        // StandIn.menu supplies the inflated options menu, so items can be checked and selected
        // directly.
        Menu menu = StandIn.menu(detail);
        assertEquals("Route planen", menu.findItem(R.id.action_navigation).getTitle().toString());
        assertTrue(menu.findItem(R.id.action_navigation).isVisible());
        detail.onOptionsItemSelected(menu.findItem(R.id.action_navigation));
        // The navigation intent is a geo query built from street and postal code, with 0,0 as its
        // centre.
        assertEquals("geo:0,0?q=Marktstraße 12,20095 Hamburg", StandIn.nextStartedActivity().getData().toString());

        detail.onOptionsItemSelected(menu.findItem(R.id.action_phone));
        // The phone number goes into a tel: URI for ACTION_DIAL, which opens the dialer rather
        // than placing the call.
        Intent dial = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:040 1234560", dial.getData().toString());

        detail.onOptionsItemSelected(menu.findItem(R.id.action_email));
        // The e-mail action wraps a message/rfc822 intent in a chooser titled by the string
        // checked below; recipient and subject come from the branch's fields.
        Intent chooser = StandIn.nextStartedActivity();
        assertEquals("E-Mail senden mit", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"altstadt@markt.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Anfrage an Markt Altstadt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Only the start of the body is fixed: a greeting with the manager's name, then the branch
        // name and street.
        assertTrue(body, body.startsWith("Hallo Anna Schulz,\n\nich habe eine Frage an den Markt Altstadt, Marktstraße 12"));

        detail.onOptionsItemSelected(menu.findItem(R.id.action_website));
        // The homepage opens in WebAppActivity, with the branch name as title and the list's
        // feature name as caller.
        Intent homepage = StandIn.nextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals(server.standIn.baseUrl() + "/files/filiale-altstadt.html", homepage.getStringExtra("URL"));
        assertEquals("Markt Altstadt", homepage.getStringExtra("TITLE"));
        assertEquals("Filialen", homepage.getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void whatABranchLacksIsLeftOut() {
        // Bahrenfeld: no coordinates, no specials, no e-mail address, no homepage.
        BranchesDetailActivity detail = Lists.openBranchDetail(0);

        // Without coordinates, both map controls are gone.
        assertEquals(View.GONE, detail.findViewById(R.id.showMap1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.showMapOwerlay1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sectionSpecial).getVisibility());
        // The administration section is still shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sectionAdministration).getVisibility());

        Menu menu = StandIn.menu(detail);
        // E-mail and website are hidden rather than removed, since findItem still finds them.
        assertTrue(menu.findItem(R.id.action_navigation).isVisible());
        assertTrue(menu.findItem(R.id.action_phone).isVisible());
        assertFalse(menu.findItem(R.id.action_email).isVisible());
        assertFalse(menu.findItem(R.id.action_website).isVisible());
    }
}
