package com.evtera.wallpaperzarnizar.ui;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.evtera.wallpaperzarnizar.R;

import gallery.Pin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way its host does and prints what the screen holds:
 * {@code mvn -q test -Dtest=StartApp}. Plain {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() {
        // Boards one and two answer; the third is unknown to the stand-in and ends the chain.
        MainActivity activity = host.launch(3);
        System.out.println("Grid items: " + AppHost.grid(activity).getAdapter().getItemCount());
        for (Pin pin : activity.pins) {
            System.out.println("  pin " + pin.getId() + ": " + pin.getDescription());
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
    }
}
