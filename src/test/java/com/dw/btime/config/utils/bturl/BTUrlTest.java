package com.dw.btime.config.utils.bturl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BTUrl.parser: how a qbb6url:// link splits into mode and params, and which kind of link it is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BTUrlTest {

    @Test
    public void parserSplitsModeAndParamsAndRejectsOtherLinks() {
        // the link Launcher/MainHomeTabActivity read back (BTUrl.jumpToTimeline's form), padded
        BTUrl url = BTUrl.parser("  qbb6url://module?module=activity&sub_module=timeline&bid=12&bottomBar=1 ");
        assertEquals("qbb6url://module?module=activity&sub_module=timeline&bid=12&bottomBar=1", url.mQbb6Url);
        assertEquals("module", url.mMode);
        assertEquals("12", url.mParams.get("bid"));
        assertTrue(url.is2Timeline());
        // timeline needs both module=activity and sub_module=timeline, in mode "module"
        assertFalse(BTUrl.parser("qbb6url://module?module=activity&sub_module=news").is2Timeline());
        assertFalse(BTUrl.parser("qbb6url://webview?module=activity&sub_module=timeline").is2Timeline());

        assertNull(BTUrl.parser(null));
        assertNull(BTUrl.parser("   "));
        assertNull(BTUrl.parser("https://www.qbb6.com/?module=activity"));
    }

    @Test
    public void paramsDecodeOnlyListedKeysAndSkipPairsWithoutValue() {
        BTUrl url = BTUrl.parser("qbb6url://webview?url=https%3A%2F%2Fa.com%2Fp%3Fx%3D1"
                + "&secret=a%2Bb&flag&titleBarStyle=1&title=%E5%AE%9D+b&code= k=v ");
        assertEquals("webview", url.mMode);
        assertTrue(url.isWebView());
        // "url" and "title" are URL-decoded ('+' becomes a space), other keys are kept raw
        assertEquals("https://a.com/p?x=1", url.mParams.get("url"));
        assertEquals("\u5b9d b", url.mParams.get("title"));
        assertEquals("a%2Bb", url.mParams.get("secret"));
        // a pair without '=' is dropped; only the first '=' splits; values are trimmed
        assertFalse(url.mParams.containsKey("flag"));
        assertEquals("k=v", url.mParams.get("code"));
        assertEquals(1, BTUrl.parserTitleBarStyle(url.mParams.get("titleBarStyle")));
        // a bad escape in a decoded key keeps the raw value instead of failing the parse
        assertEquals("%zz", BTUrl.parser("qbb6url://webview?url=%zz").mParams.get("url"));
    }

    @Test
    public void malformedLinksGiveNoModeOrNoParams() {
        // too short to hold "://": the error is swallowed, a BTUrl without mode or params comes back
        BTUrl cut = BTUrl.parser("qbb6url:");
        assertNull(cut.mMode);
        assertNull(cut.mParams);
        assertFalse(cut.isIntentWithNoResult());
        assertFalse(cut.isSku());
        // a trailing '?' with nothing after it leaves params null
        BTUrl empty = BTUrl.parser("qbb6url://browse?");
        assertEquals("browse", empty.mMode);
        assertNull(empty.mParams);
        assertEquals(0, empty.getWebProgress());
        assertFalse(empty.isLog());
        assertEquals(0, BTUrl.parserTitleBarStyle("x"));
    }

    @Test
    public void intentWithNoResultDependsOnModeAndCallbackFunction() {
        // what BTUrlHelper.loadBTUrl / BTWebView check first: start a page or answer the web page
        assertTrue(BTUrl.parser("qbb6url://browse?url=https%3A%2F%2Fa.com").isIntentWithNoResult());
        assertTrue(BTUrl.parser("qbb6url://module?module=feedback").isIntentWithNoResult());
        // a module link that names a web callback (cbfun) is answered, not started
        assertFalse(BTUrl.parser("qbb6url://module?module=feedback&cbfun=cb").isIntentWithNoResult());
        assertFalse(BTUrl.parser("qbb6url://pay?type=1").isIntentWithNoResult());
        assertFalse(BTUrl.parser("qbb6url://module?module=mall&sub_module=updateOrder").isIntentWithNoResult());
        // the mall sku list is started whatever the mode
        assertTrue(BTUrl.parser("qbb6url://webview?module=mall&sub_module=modelList").isIntentWithNoResult());
    }
}
