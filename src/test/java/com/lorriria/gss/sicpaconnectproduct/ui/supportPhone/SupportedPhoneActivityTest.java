package com.lorriria.gss.sicpaconnectproduct.ui.supportPhone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The supported phones screen lists the server's phones under an Android and an iOS header.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportedPhoneActivityTest {

    @Test
    public void listsTheSupportedPhonesByPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort());
        SupportedPhoneActivity activity = Robolectric.buildActivity(SupportedPhoneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Android", "Robolectric - robolectric", "Google - Pixel 6", "Samsung - SM-G991B",
                "iOS", "Apple - iPhone 12"), rows);
    }
}
