/*
 * Runs RequestManager's request classes against a local server and turns their listener callbacks
 * into plain return values. run builds a request around a listener that stores the reply, lets the
 * caller change the request, executes it, then idles the main looper until a reply arrives. both
 * builds one request, sends it just before a second, and waits for both replies. The tests go from
 * categories to summaries to adding, listing and removing a favourite, check that a header changed
 * after building is refused, and check that two requests built back to back send their own ids.
 */
package com.telrotro.www.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.android.volley.Response;
import com.telrotro.www.model.FavoriteSummary;
import com.telrotro.www.model.HomeCategory;
import com.telrotro.www.model.HomeSummary;
import com.telrotro.www.model.Status;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ServerRule;

/** The legacy signed requests: the server checks their signature and keeps favourites per user. */
@RunWith(RobolectricTestRunner.class)
public class LegacyRequestsTest {

    /**
     * One server serves every test in the class, so favourites left by one test would be seen by
     * the next; each test ends by removing what it added and checking the list is empty.
     */
    @ClassRule public static final ServerRule SERVER = new ServerRule();

    static <T> T run(java.util.function.Function<Response.Listener<T>, RequestManager.HuiCuiJsonRequest<T>> make,
                     Consumer<RequestManager.HuiCuiJsonRequest<T>> before) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        RequestManager.HuiCuiJsonRequest<T> request = make.apply(result::set);
        // The hook runs before execute, so header changes it makes are part of what is sent.
        before.accept(request);
        request.execute();
        // Up to 200 rounds of 25 ms, about five seconds; each round runs the main looper's queued
        // tasks, where Volley delivers replies. If no reply comes in time, null is returned and
        // the caller's next dereference fails.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result.get();
    }

    /**
     * Any error callback fails the test at once instead of leaving the result null until the wait
     * runs out.
     */
    static final Response.ErrorListener FAIL = error -> { throw new AssertionError(error); };

    @Test
    public void signedRequestsAndFavourites() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HomeCategory categories = run(l -> RequestManager.CategoriesRequest.newInstance(ctx, l, FAIL), r -> { });
        assertTrue(categories.isOK());
        String categoryId = categories.data.get(0).id;

        // A userId header is set after newInstance built the request; the reply still reaches the
        // success listener, since FAIL would throw otherwise, but with a status that is not OK.
        HomeCategory forged = run(l -> RequestManager.CategoriesRequest.newInstance(ctx, l, FAIL),
                r -> r.setAdditionalRequestHeaders(Collections.singletonMap("userId", "99")));
        assertFalse("a header changed after signing is refused", forged.isOK());

        HomeSummary summaries = run(l -> RequestManager.SummariesRequest.newInstance(ctx, l, FAIL,
                "1", "0", categoryId, 0, 0L), r -> { });
        String summaryId = summaries.data.summary.get(0).id;

        Status added = run(l -> RequestManager.AddFavoriteRequest.newInstance(ctx, l, FAIL, summaryId), r -> { });
        assertTrue(added.isOK());
        FavoriteSummary favourites = run(l -> RequestManager.GetFavoritesRequest.newInstance(ctx,
                (Response.Listener<FavoriteSummary>) (Response.Listener) l, FAIL, "1", "0", 0L), r -> { });
        assertEquals(summaryId, favourites.data.get(0).id);

        // The type witness is needed because the reply is discarded, so T cannot be inferred from
        // an assignment.
        LegacyRequestsTest.<Status>run(l -> RequestManager.RemoveFavoriteRequest.newInstance(ctx, l, FAIL, summaryId), r -> { });
        FavoriteSummary after = run(l -> RequestManager.GetFavoritesRequest.newInstance(ctx,
                (Response.Listener<FavoriteSummary>) (Response.Listener) l, FAIL, "1", "0", 0L), r -> { });
        assertTrue(after.data.isEmpty());
    }

    /** Makes two requests, then sends both and waits for both replies. */
    static <T> void both(Function<Response.Listener<T>, RequestManager.HuiCuiJsonRequest<T>> make,
                         Function<Response.Listener<T>, RequestManager.HuiCuiJsonRequest<T>> second) throws InterruptedException {
        // The first request is built here but executed inside run's hook, just before the second,
        // so both exist before either is sent. run waits for the second reply; this loop then
        // waits up to five more seconds for the first, whose reply is not returned.
        AtomicReference<T> first = new AtomicReference<>();
        RequestManager.HuiCuiJsonRequest<T> request = make.apply(first::set);
        run(second, r -> request.execute());
        for (int i = 0; i < 200 && first.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void twoRequestsMadeBeforeEitherIsSentSendTheirOwnParameters() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LegacyRequestsTest.<Status>both(l -> RequestManager.AddFavoriteRequest.newInstance(ctx, l, FAIL, "101"),
                l -> RequestManager.AddFavoriteRequest.newInstance(ctx, l, FAIL, "102"));
        // Two favourites listed after adding 101 and 102 shows each request sent its own id, not
        // the one built last.
        assertEquals(2, LegacyRequestsTest.<FavoriteSummary>run(l -> RequestManager.GetFavoritesRequest.newInstance(ctx,
                (Response.Listener<FavoriteSummary>) (Response.Listener) l, FAIL, "1", "0", 0L), r -> { }).data.size());
        LegacyRequestsTest.<Status>both(l -> RequestManager.RemoveFavoriteRequest.newInstance(ctx, l, FAIL, "101"),
                l -> RequestManager.RemoveFavoriteRequest.newInstance(ctx, l, FAIL, "102"));
        assertTrue(LegacyRequestsTest.<FavoriteSummary>run(l -> RequestManager.GetFavoritesRequest.newInstance(ctx,
                (Response.Listener<FavoriteSummary>) (Response.Listener) l, FAIL, "1", "0", 0L), r -> { }).data.isEmpty());
    }
}
