/*
 * Sets the amap.province and amap.city system properties as the located place and checks the
 * address preference the app stores after login. clearLocation removes both properties after each
 * test so that later tests see no location.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;

import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** The located province and city are saved as the address; no location saves nothing. */
public class LocationTest extends AppTest {

    @After
    public void clearLocation() {
        System.clearProperty("amap.province");
        System.clearProperty("amap.city");
    }

    @Test
    public void savesTheLocatedProvinceAndCity() throws Exception {
        String mobile = newMobile();
        newMember(mobile, "pw", "定位");
        // With neither property set, the stored address reads as the empty string right after
        // login.
        assertEquals("", new SharedPreferenceUtils(logIn(mobile, "pw")).getString(Constants.Preference.ADDRESS));

        System.setProperty("amap.province", "浙江省");
        System.setProperty("amap.city", "杭州市");
        final SharedPreferenceUtils prefs = new SharedPreferenceUtils(logIn(mobile, "pw"));
        // Polled because the address is stored after logIn has already returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "浙江省 杭州市".equals(prefs.getString(Constants.Preference.ADDRESS));
            }
        });
    }
}
