/*
 * Robolectric tests for the login screen. Each test builds MainActivity through its full
 * lifecycle, then either fills the form or seeds a saved session, and inspects the intents,
 * dialogs and stored preferences that result. A login through the verify button finishes
 * asynchronously, so those tests wait with Async.await until a started activity or a dialog
 * appears. A saved session is checked right after setup, because the screen forwards it without
 * waiting. The preference store read here is the same one SessionUtils clears on logout.
 */
package com.galnotix.escolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the same preference file name that MainActivity writes and SessionUtils clears; with a
     * different name, every session assertion would read an empty store.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Sets the email, the token and the terms box before the click, so the click sees the values
     * exactly as given, including any surrounding spaces. It returns at once, before any
     * asynchronous result arrives.
     */
    private static MainActivity login(String correo, String token, boolean terms) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtCorreo)).setText(correo);
        ((EditText) main.findViewById(R.id.edtToken)).setText(token);
        ((CheckBox) main.findViewById(R.id.checkAcuerdos)).setChecked(terms);
        // The click only starts the check, so callers that expect an answer must wait with
        // Async.await afterwards.
        main.findViewById(R.id.btnVerificar).performClick();
        return main;
    }

    @Test
    public void screensOpenWithTheirViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.edtCorreo, R.id.edtToken, R.id.checkAcuerdos, R.id.btnVerificar}) {
            assertNotNull(main.findViewById(id));
        }
        // Also checks the menu's views, reusing the helper from MenuActivityTest with family 7.
        MenuActivity menu = MenuActivityTest.openMenu(7);
        for (int id : new int[]{R.id.containermenu, R.id.btnRegistros, R.id.btnIncidencias,
                R.id.btnDatosPersonales, R.id.logoDeenedig, R.id.btnCerrar}) {
            assertNotNull(menu.findViewById(id));
        }
    }

    @Test
    public void loginOpensTheMenuAndSavesTheTrimmedSession() throws Exception {
        // The spaces around the email and after the token test that both values are trimmed before
        // they are passed on and saved, as the stored-value assertions below confirm.
        MainActivity main = login(" ana.lopez@example.com ", "ANA-7731 ", true);
        // peek does not consume the intent, so the get call below still returns it.
        Async.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Ana López", menu.getStringExtra("user_name"));
        assertEquals(7, menu.getIntExtra("id_familiar", -1));
        assertEquals("ana.lopez@example.com", menu.getStringExtra("correo"));
        assertEquals("ana.lopez@example.com", prefs().getString("correo", null));
        assertEquals("ANA-7731", prefs().getString("token", null));
        assertEquals("Ana López", prefs().getString("user_name", null));
        assertEquals(7, prefs().getInt("id_familiar", -1));
        // A successful login also starts the notification polling service, which is the next
        // started service recorded.
        assertEquals(NotificationPollingService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        // The login screen finishes itself, so it is not left in the task behind the menu.
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginIsRefusedWithoutTermsOrWithAWrongToken() throws Exception {
        // Without the terms ticked, the refusal dialog appears synchronously, so no wait is
        // needed, and no activity is started.
        MainActivity noTerms = login("ana.lopez@example.com", "ANA-7731", false);
        assertEquals("Debes aceptar los acuerdos de privacidad y términos para continuar.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(noTerms).peekNextStartedActivity());

        // Clears the recorded dialog so the wait below cannot be satisfied by the terms dialog
        // from the first half.
        ShadowAlertDialog.reset();
        MainActivity wrong = login("ana.lopez@example.com", "CM-4410", true);
        // A wrong token fails only after the asynchronous check, hence the wait for a new dialog.
        Async.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Correo o token incorrectos.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(wrong).peekNextStartedActivity());
    }

    @Test
    public void savedSessionGoesStraightToTheMenu() {
        // commit writes synchronously, so the session exists before the activity is created.
        prefs().edit().putString("correo", "carlos.mendez@example.com").putString("token", "CM-4410")
                .putString("user_name", "Carlos Méndez").putInt("id_familiar", 12).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // There is no click and no wait here: setup alone is enough for a saved session to start
        // the menu, with the name and family taken from preferences.
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Carlos Méndez", menu.getStringExtra("user_name"));
        assertEquals(12, menu.getIntExtra("id_familiar", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePolicyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox check = main.findViewById(R.id.checkAcuerdos);
        Spanned text = (Spanned) check.getText();
        // The checkbox label holds a clickable span. Clicking the first span should show a dialog
        // whose content view is a WebView loading the policy page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(check);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("https://escolar.example/politica_privacidad_sistema_escolar.php",
                shadowOf(page).getLastLoadedUrl());
    }
}
