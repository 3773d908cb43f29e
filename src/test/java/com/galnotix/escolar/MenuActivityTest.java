/*
 * Robolectric tests for the menu activity and the fragments it places in R.id.containermenu. Each
 * test opens the menu with a user name and a family id in the intent, clicks a section button,
 * waits for the matching fragment and then reads its views. Sections load their data
 * asynchronously, so text and list assertions either run inside Async.await or follow a wait on a
 * partial value. Other tests cover recreation, which must keep both the shown section and its
 * family, going back before a load finishes, logout, and the notification permission request.
 */
package com.galnotix.escolar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Also used by MainActivityTest, which is why it is package-private and static.
     */
    static MenuActivity openMenu(int idFamiliar) {
        return menuController(idFamiliar).get();
    }

    /**
     * Returns the controller rather than the activity so that a test can recreate it. setup drives
     * create through resume, which is where the home fragment and the permission request are
     * expected.
     */
    private static ActivityController<MenuActivity> menuController(int idFamiliar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("user_name", "Ana López")
                .putExtra("id_familiar", idFamiliar);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup();
    }

    /**
     * Returns whichever fragment currently occupies the container, or null before the first
     * transaction has run.
     */
    private static Fragment shown(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.containermenu);
    }

    /**
     * Waits on the fragment class rather than on a view, because the transaction commits
     * asynchronously after the click. The returned view is the fragment's root, which later waits
     * read as data arrives.
     */
    private static View open(MenuActivity menu, int button, Class<? extends Fragment> section) throws Exception {
        menu.findViewById(button).performClick();
        Async.await(() -> section.isInstance(shown(menu)));
        return shown(menu).requireView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeGreetsTheUserAndTheLogoShowsItAgain() throws Exception {
        MenuActivity menu = openMenu(7);
        // The home fragment may not be attached yet right after setup, hence the wait.
        Async.await(() -> shown(menu) instanceof Principal);
        assertEquals("Bienvenido, Ana López", text(shown(menu).requireView(), R.id.txtBienvenida));

        // Opening another section first proves that the logo puts back a new home fragment that
        // still receives the name, which Principal keeps only in its arguments.
        open(menu, R.id.btnDatosPersonales, DatosActivity.class);
        View home = open(menu, R.id.logoDeenedig, Principal.class);
        assertEquals("Bienvenido, Ana López", text(home, R.id.txtBienvenida));
    }

    /** Opens a section, then recreates the activity as a rotation does, and returns the section shown after it. */
    private static View sectionAfterRecreation(int button, Class<? extends Fragment> section) throws Exception {
        // Family 7 is the id whose data the section assertions below expect.
        ActivityController<MenuActivity> controller = menuController(7);
        open(controller.get(), button, section);
        // recreate destroys and rebuilds the activity. The new instance restores the fragment from
        // saved state, through the no-argument Principal constructor and its stored arguments.
        MenuActivity menu = controller.recreate().get();
        // A restored fragment can be attached before its view exists, so both conditions must hold
        // before requireView is called.
        Async.await(() -> section.isInstance(shown(menu)) && shown(menu).getView() != null);
        return shown(menu).requireView();
    }

    @Test
    public void everySectionIsRestoredWithItsFamilyAfterRecreation() throws Exception {
        assertEquals("Bienvenido, Ana López", text(sectionAfterRecreation(R.id.logoDeenedig, Principal.class), R.id.txtBienvenida));
        View registros = sectionAfterRecreation(R.id.btnRegistros, RegistrosActivity.class);
        // Each section reloads its data after recreation. Matching the full family-7 text shows
        // that the family id survived, not only the fragment class.
        Async.await(() -> text(registros, R.id.txtNombreAlumnos).equals("Estudiante: Luis López Ruiz"));
        View datos = sectionAfterRecreation(R.id.btnDatosPersonales, DatosActivity.class);
        Async.await(() -> text(datos, R.id.txtNombre).equals("Alumno: Luis López Ruiz"));
        RecyclerView list = sectionAfterRecreation(R.id.btnIncidencias, IncidenciasActivity.class).findViewById(R.id.recyclerIncidencias);
        // Nine items is the incidents list for family 7 with its headers included, the same list
        // the grouping test below spells out.
        Async.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void leavingAttendanceBeforeItLoadsDoesNotCrash() {
        // Capturing executor tasks instead of running them keeps the attendance load pending while
        // the user leaves the section.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MenuActivity menu = openMenu(7);
        menu.findViewById(R.id.btnRegistros).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the attendance fragment and returns to home while its load is still queued.
        menu.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(menu) instanceof Principal);

        // Opening attendance queued exactly one task. Running it now delivers a result to a
        // fragment that is no longer shown, and the test passes as long as that does not throw.
        assertEquals(1, queued.size());
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attendanceShowsTheStudentAndOneRowPerRecord() throws Exception {
        View registros = open(openMenu(7), R.id.btnRegistros, RegistrosActivity.class);
        // The wait checks only the prefix; the full-text assertion after it gives a clearer
        // failure if the name is wrong.
        Async.await(() -> text(registros, R.id.txtNombreAlumnos).startsWith("Estudiante:"));
        assertEquals("Estudiante: Luis López Ruiz", text(registros, R.id.txtNombreAlumnos));

        TableLayout table = registros.findViewById(R.id.tableLayout);
        // Row 0 is the header row, so the table has one more child than there are records.
        String[][] expected = {{"Fecha", "Hora de entrada", "Hora de salida"}, {"2026-12-14", "07:52", "13:05"},
                {"2026-12-15", "07:48", "13:02"}, {"2026-12-16", "08:10", "13:00"}};
        assertEquals(expected.length, table.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                assertEquals(expected[i][j], ((TextView) row.getChildAt(j)).getText().toString());
            }
        }
    }

    @Test
    public void incidentsAreGroupedByStatusWithTheirSemaforo() throws Exception {
        View view = open(openMenu(7), R.id.btnIncidencias, IncidenciasActivity.class);
        RecyclerView list = view.findViewById(R.id.recyclerIncidencias);
        Async.await(() -> list.getAdapter() != null);

        // Rows are created and bound directly through the adapter rather than laid out, so every
        // position is read even though the RecyclerView has no real size in the test.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> shownItems = new ArrayList<>();
        List<PorterDuffColorFilter> colours = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            // Header rows are told apart from incident rows by which view ids their layout
            // contains.
            if (item.findViewById(R.id.header_title) != null) {
                shownItems.add(text(item, R.id.header_title));
            } else {
                shownItems.add(text(item, R.id.titulo) + " / " + text(item, R.id.semaforoTitulo));
                colours.add((PorterDuffColorFilter) ((ImageView) item.findViewById(R.id.semaforoCircle)).getColorFilter());
            }
        }
        // The expected groups appear in the order Nuevo, Pendiente, Resuelto, Desconocido, each
        // header followed by its incidents. The record with no type shows a generic label and sits
        // under the unknown group.
        assertEquals(Arrays.asList("Nuevo",
                "Título: Uniforme incompleto / Tipo A: Presentación",
                "Título: Amenaza / Tipo D: Acoso",
                "Pendiente",
                "Título: Daño a mobiliario / Tipo B: Daño material",
                "Resuelto",
                "Título: Pelea en el recreo / Tipo C: Agresión física",
                "Desconocido",
                "Título: Aviso antiguo / Tipo: Otro"), shownItems);
        // There is one colour per incident row, in display order. Each is compared as a filter
        // with that colour and SRC_ATOP mode applied to the circle.
        int[] expected = {R.color.semaforo_amarillo, R.color.semaforo_negro, R.color.semaforo_naranja,
                R.color.semaforo_rojo, R.color.semaforo_gris};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(new PorterDuffColorFilter(view.getContext().getColor(expected[i]), PorterDuff.Mode.SRC_ATOP),
                    colours.get(i));
        }
    }

    @Test
    public void studentDataIsShown() throws Exception {
        View datos = open(openMenu(7), R.id.btnDatosPersonales, DatosActivity.class);
        // Waits only on the prefix, because the name field starts empty and is filled once the
        // load returns.
        Async.await(() -> text(datos, R.id.txtNombre).startsWith("Alumno:"));
        assertEquals("Alumno: Luis López Ruiz", text(datos, R.id.txtNombre));
        assertEquals("Escuela: Primaria Benito Juárez", text(datos, R.id.txtEscuela));
        assertEquals("Grado: 3", text(datos, R.id.txtGrado));
        assertEquals("Grupo: B", text(datos, R.id.txtGrupo));
        assertEquals("Turno: Matutino", text(datos, R.id.txtTurno));
    }

    @Test
    public void unknownFamilyGetsTheErrorText() throws Exception {
        // Family 99 has no student data, so the name field gets the error message instead.
        View datos = open(openMenu(99), R.id.btnDatosPersonales, DatosActivity.class);
        // Any non-empty text means the load has finished, whether with data or with the error.
        Async.await(() -> !text(datos, R.id.txtNombre).isEmpty());
        assertEquals("Error al procesar los datos del estudiante.", text(datos, R.id.txtNombre));
    }

    @Test
    public void logoutClearsTheSessionStopsPollingAndReturnsToLogin() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // Seeds every key that SessionUtils removes, so an empty store afterwards shows that all
        // of them were cleared.
        prefs.edit().putString("correo", "ana.lopez@example.com").putString("token", "ANA-7731")
                .putString("user_name", "Ana López").putInt("id_familiar", 7).commit();
        MenuActivity menu = openMenu(7);
        menu.findViewById(R.id.btnCerrar).performClick();

        // Logout runs synchronously on the click, so no wait is needed.
        assertTrue(prefs.getAll().isEmpty());
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing());
        // The polling stop is recorded as a stopped service on the activity.
        assertEquals(NotificationPollingService.class.getName(),
                shadowOf(menu).getNextStoppedService().getComponent().getClassName());

        // With the session cleared, a new login screen stays open instead of forwarding to the
        // menu, unlike the saved-session case in MainActivityTest.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void menuAsksForNotificationsAndHandlesTheAnswer() {
        MenuActivity menu = openMenu(7);
        // Opening the menu requests POST_NOTIFICATIONS with request code 1001, the code passed to
        // the handler below.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // Calling the callback directly simulates the user's answer. A grant starts polling with
        // the menu's family id.
        menu.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(menu).getNextStartedService();
        assertEquals(NotificationPollingService.class.getName(), service.getComponent().getClassName());
        assertEquals(7, service.getIntExtra("id_familiar", -1));

        // A denial shows a toast and starts nothing. The earlier getNextStartedService already
        // consumed the first start, so null here means no new start.
        menu.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso de notificaciones denegado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedService());
    }
}
