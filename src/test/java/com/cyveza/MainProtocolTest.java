/*
 * Checks that MainProtocol and the file-list screens build the same frames. Each case runs a
 * screen's own method and the matching MainProtocol call with MainProtocol.m_out_stream pointed at
 * an in-memory buffer, then asserts the two byte arrays are equal. finishSocket runs after each
 * test so the swapped stream does not carry over.
 */
package com.cyveza;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

/** MainProtocol's frames are byte for byte those that the screens build by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainProtocolTest {
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    /**
     * Each capture starts from an empty buffer behind a new BufferedOutputStream. Bytes the code
     * under test leaves unflushed are missing from the result.
     */
    private byte[] sent(Runnable r) {
        wire.reset();
        MainProtocol.m_out_stream = new BufferedOutputStream(wire);
        r.run();
        return wire.toByteArray();
    }

    @After
    public void tearDown() {
        MainProtocol.finishSocket();
    }

    @Test
    public void fileDownloadFrameEqualsBlackbox3Filedown() {
        byte[] byHand = sent(() -> new MainFileListView_blackbox3().Filedown(300, 1));
        assertArrayEquals(byHand, sent(() -> MainProtocol.sendCommandFileDownload(300, 1, (byte) 1, 7)));
    }

    @Test
    public void recordAndConnectFramesEqualBlackbox4() {
        MainFileListView_blackbox4 screen = new MainFileListView_blackbox4();
        assertArrayEquals(sent(screen::RecordOnOff), sent(MainProtocol::sendCommandRecordOnOff));
        MainProtocol.CNSSimpleIndex on = new MainProtocol.CNSSimpleIndex();
        on.setIndex(1);
        // The hand-built wificon frame must equal send(41022) with index 1 and -1 as the last
        // argument.
        assertArrayEquals(sent(screen::wificon), sent(() -> MainProtocol.send(41022, on.getBytes(), -1)));
    }
}
