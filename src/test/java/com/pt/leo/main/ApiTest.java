/*
 * Checks the request and repository layer against the server behind ApiConstants.URL. It loads the
 * home feed through FeedListRepository and follows the login token through UserSelfRepository:
 * requests made with it, logout, a token the server rejects, and a rebuilt repository. Tests that
 * need a signed-in user call login() first. Before reading the stored user they idle the main
 * looper, so work queued there has already run.
 */
package com.pt.leo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pt.leo.AppTestBase;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.UserRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.MessageRepository;
import com.pt.leo.repository.UserSelfRepository;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.List;

public class ApiTest extends AppTestBase {
    /**
     * This is the shared singleton, so what login() stores is exactly what the assertions read.
     * The restart test builds a second instance to compare against it.
     */
    private final UserSelfRepository mUserSelf = UserSelfRepository.getInstance();

    @Test // the home feed GET (wrapped in data, sent to the stand-in's port) comes back as FeedItems with infos
    public void homeFeedComesBackAsFeedItems() {
        // A GET of the recommend URL with no extra params. The wait below keys on the LiveData
        // turning non-null once refresh() has loaded.
        FeedListRepository feed = new FeedListRepository("GET", ApiUrl.ContentUrl.URL_RECOMMEND, null);
        feed.refresh();
        waitFor("the home feed", () -> feed.getDataLiveData().getValue() != null);
        List<FeedItem> items = feed.getDataLiveData().getValue();
        assertFalse(feed.isLoadFailed());
        assertFalse(items.isEmpty());
        for (FeedItem item : items) {
            // The item id is the failure message, so a failing card names itself. Every item must
            // carry an author id.
            assertNotNull(item.id, item.author.userId);
            // The field that must be present depends on the content type: the video URL for
            // videos, the picture list for pictures, and the article title for any other type.
            assertNotNull(item.id, item.getType() == ApiUrl.CONTENT_TYPE_VIDEO ? item.videoInfo.url
                    : item.getType() == ApiUrl.CONTENT_TYPE_PICTURE ? item.pictureInfo.pictures : item.articleInfo.title);
        }
    }

    @Test // logged out a login path answers 401; login stores a token the next request carries; logout clears it
    public void loginTokenIsCarriedAndLogoutClearsIt() {
        // With no token stored, the profile request still completes, carrying code 401 in its
        // result.
        assertEquals(401, new UserRequest().requestMyProfile().blockingGet().code);
        login();
        // The same request after login() carries the stored token, so the server answers with u4's
        // profile.
        assertEquals("u4", new UserRequest().requestMyProfile().blockingGet().data.userId);
        assertTrue(mUserSelf.logout().blockingGet());
        shadowOf(Looper.getMainLooper()).idle();
        // A cleared token reads back as the empty string, not null.
        assertEquals("", mUserSelf.getUserToken());
        assertNull(mUserSelf.getUser().getValue());
    }

    @Test // a 401 for the stored user's token clears the stored user (ResponseHelper → clearUser)
    public void rejectedTokenClearsTheStoredUser() {
        login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mUserSelf.getUser().getValue());
        // Logging out through a raw BaseRequest invalidates the token on the server while the
        // repository still holds it.
        new BaseRequest().requestSimpleResult("POST", ApiUrl.UserUrl.URL_LOGOUT, null).blockingGet();
        // Any authenticated request now gets a 401, and the unread-hint pull is that request. Its
        // handling clears the user off the calling thread, hence the wait.
        MessageRepository.getInstance().pullMessageUnreadHint();
        waitFor("the user cleared", () -> mUserSelf.getUser().getValue() == null);
        assertEquals("", mUserSelf.getUserToken());
    }

    @Test // the user survives a restart: a new repository reads it back from the prefs in init()
    public void userSurvivesARestart() throws Exception {
        login();
        // setAccessible lets the test build a second instance beside the one getInstance() hands
        // out.
        Constructor<UserSelfRepository> constructor = UserSelfRepository.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        UserSelfRepository restarted = constructor.newInstance();
        // Nothing is copied from mUserSelf, so the token and id must come from what login()
        // persisted.
        restarted.init();
        assertEquals(mUserSelf.getUserToken(), restarted.getUserToken());
        assertEquals("u4", restarted.getUserId());
    }
}
