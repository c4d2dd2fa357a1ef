/*
 * Tests the per-contact apply screen. One test goes from a preview's apply bar to the screen, taps
 * a contact, then checks the app table and the intent back to MainActivity. The other starts the
 * screen with nothing to apply and expects it to finish. setUp reuses ContactThemeTest's provider
 * and DataModel setup, then resets Fixture.
 */
package com.solvano.contact;

import static com.solvano.contact.ContactThemeTest.phoneContact;
import static com.solvano.contact.ContactThemeTest.rows;
import static com.solvano.theme.previewAndEdit.Fixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.solvano.R;
import com.solvano.theme.previewAndEdit.Fixture;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** From the preview's apply bar, the theme at hand (DataModel.tempIndex) goes to the tapped contact, then back to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class PersonalAppearanceActivityTest {

	@Before
	public void setUp() throws Exception {
		// Registers the fake Contacts and CallLog providers and sets app, which phoneContact and
		// rows need.
		new ContactThemeTest().setUp();
		Fixture.reset();
	}

	@Test
	public void thePhonesContactsAreListedAndTheTappedOneGetsTheThemeAtHand() {
		// A fresh install: the contacts are only in the phone's address book.
		phoneContact(7, "张三", "13800138000");
		phoneContact(8, "李四", "13912345678");
		previewAndEditActivity preview = Fixture.open("default2");
		preview.findViewById(R.id.bipSaveOrApplyButton).performClick();
		preview.findViewById(R.id.applyToOneBut).performClick();
		PersonalAppearanceActivity screen = Robolectric.buildActivity(PersonalAppearanceActivity.class,
				shadowOf(preview).getNextStartedActivity()).setup().get();
		ListView lv = screen.findViewById(R.id.prelistview);
		idleUntil(() -> lv.getCount() == 2);
		// Taps the second of the two listed contacts.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// Both phone contacts now have app rows: one carries default2 with type 1, and the other
		// has neither.
		assertEquals("1 default2 1\n2 null null\n", rows());
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP makes the return drop the screens stacked above the main one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void withNoThemeAtHandTheScreenClosesAtOnce() {
		// A fresh DataModel holds neither tab 1's adapter nor a theme list.
		ActivityController<PersonalAppearanceActivity> screen = Robolectric.buildActivity(PersonalAppearanceActivity.class).setup();
		assertTrue(screen.get().isFinishing());
		// Destroys the controller so the finished activity is torn down before the next test.
		screen.destroy();
	}
}
