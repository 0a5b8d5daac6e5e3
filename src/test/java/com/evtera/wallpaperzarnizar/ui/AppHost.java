package com.evtera.wallpaperzarnizar.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evtera.wallpaperzarnizar.R;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import pinterest.PinterestServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Does the host's part for the start and the tests, as a JUnit rule: serves boards from the
 * Pinterest stand-in, creates MainActivity and idles the main looper while the board chain runs.
 */
public class AppHost extends ExternalResource {
    public PinterestServer server;

    /** Starts the stand-in with pins on the first two boards that AppConfig names. */
    @Override
    protected void before() throws IOException {
        server = PinterestServer.start();
        server.addPin(AppConfig.username, AppConfig.boardName, 1, "Blue Sky");
        server.addPin(AppConfig.username, AppConfig.boardName, 2, "Red Car");
        server.addPin(AppConfig.username, AppConfig.boardName2, 3, "Blue Sea");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Creates MainActivity and idles until the chain has asked for {@code requests} boards. */
    public MainActivity launch(int requests) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!idleUntil(() -> server.requests.size() >= requests)) {
            throw new AssertionError("board requests: " + server.requests);
        }
        return activity;
    }

    /** Idles the main looper, its clock running too, until the condition holds, for ten seconds at the most. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.rv);
    }
}
