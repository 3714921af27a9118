package com.evrizo.mobile.android.calls;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.AppPreferences.TransferType;
import com.evrizo.mobile.android.CallTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The number a DTMF transfer dials, after the transfer prefix. */
@RunWith(RobolectricTestRunner.class)
public class DtmfTransferCodingTest {

    @Before
    public void prefix() {
        AppPreferences.getInstance().setString(AppPreferences.PrefKey.TransferPrefix, "*55");
        AppPreferences.getInstance().flush();
    }

    @Test
    public void plusBecomesTheTypeDigitAndANumberWithoutPlusGetsItInFront() {
        assertEquals("*55146701", coded("+46701", TransferType.BLIND_TRANSFER));
        assertEquals("*55346701", coded("+46701", TransferType.ATTENDED_TRANSFER));
        assertEquals("*5504612", coded("4612", TransferType.BLIND_TRANSFER));
        assertEquals("*5524612", coded("4612", TransferType.ATTENDED_TRANSFER));
    }

    @Test
    public void pauseAndWaitLettersBecomeCommaAndSemicolonAndEndWithHash() {
        assertEquals("*55012,34;5#", coded("12p34w5", TransferType.BLIND_TRANSFER));
        assertEquals("*55212,,3;;#", coded("12pP3Ww", TransferType.ATTENDED_TRANSFER));
    }

    private static String coded(String number, TransferType type) {
        return CallTransfer.buildTransferUri(number, type).getSchemeSpecificPart();
    }
}
