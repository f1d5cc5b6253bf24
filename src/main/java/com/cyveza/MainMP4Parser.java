/*
 * Combines a raw audio recording and an H.264 video stream into one MP4 file. MP4Parser stores
 * every path in static fields. PcmToAAC then encodes the audio into a temporary AAC file with ADTS
 * headers, and makeMP4 muxes that file with the video track and writes the result. Finally the
 * temporary file is removed. On Android Q and later the MP4 is written through MediaStore under a
 * relative folder; on older versions it goes straight to a path under external storage. Every step
 * reads the shared static fields, so each call replaces the state of the previous one.
 */
package com.cyveza;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class MainMP4Parser {

    /**
     * Set by MP4Parser on every call and read by all other methods; calling PcmToAAC or makeMP4
     * first leaves them null.
     */
    private static String mSrcVideo, mSrcAudio;
    private static int mSrcVideoCh;
    private static String mDstFilename, mDstFilenameMP4, mDstAacFilename;
    /**
     * Used as a MediaStore RELATIVE_PATH on Q and later and as a folder under the external storage
     * root on older versions, so it must work in both forms.
     */
    private static String mDstFolder;


    static void MP4Parser(Context context, String srcVideo, String srcAudio, int srcVideoCh, String dstFilename, String dstFolder) throws IOException {
        mSrcVideo = srcVideo;
        mSrcAudio = srcAudio;
        mSrcVideoCh = srcVideoCh;
        mDstFilename = dstFilename;
        mDstFolder = dstFolder;
        // The AAC file sits next to the source audio: "/x/rec.pcm" gives "/x/rec.pcm.aac", and
        // dstFilename "rec" gives the display name "rec.mp4".
        mDstAacFilename = String.format("%s%s", mSrcAudio, ".aac");
        mDstFilenameMP4 = String.format("%s%s", mDstFilename, ".mp4");
        // Order matters because makeMP4 reads the file PcmToAAC writes; an IOException from either
        // reaches the caller, so a failed encode or write is not taken for a made MP4.
        PcmToAAC();
        makeMP4(context);
        // The temporary file is removed only when makeMP4 returns normally; an IOException thrown
        // from it leaves the file on disk.
        File fptr = new File(mDstAacFilename);
        if (fptr.exists()) fptr.delete();
    }

    // mp4 파일 존재 확인 및 삭제
    private static void isExistAndDelete(Context context) {
        // Runs before makeMP4 creates its output, so a second run with the same name replaces the
        // earlier file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 파일이 존재한다면 삭제하고 다시 생성
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID}, MediaStore.Video.Media.RELATIVE_PATH + " = ?",
                    new String[]{mDstFolder}, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    // Only display names within the one relative folder are compared; the first
                    // exact, case-sensitive match is deleted through a Uri built from its _ID, and
                    // the loop stops.
                    if (mDstFilenameMP4.compareTo(data) == 0) {
                        // 존재한다면 삭제하고 넘어감
                        Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(1));
                        context.getContentResolver().delete(uri, null, null);
                        break;
                    }
                }
                cursor.close();
            }
        } else {
            // Below Q the file is addressed by its full path; a missing file is skipped, and any
            // failure is only printed.
            String filename = Environment.getExternalStorageDirectory() + "/" + mDstFolder + "/" + mDstFilenameMP4;
            try {
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Encodes the whole file at mSrcAudio to AAC and writes each encoded frame, prefixed with a
     * 7-byte ADTS header, to mDstAacFilename. Input buffers are filled until none is free within 1
     * ms or the file ends. Only then are ready outputs drained, and the outer loop repeats until
     * the end-of-stream flag is seen.
     */
    public static void PcmToAAC() throws IOException {


        // Audio Encoding 셋업
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mSrcAudio);
            FileOutputStream fos = new FileOutputStream(mDstAacFilename);

            MediaFormat outputFormat = new MediaFormat();
            outputFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Mono, 8000 Hz, AAC LC; addADTStoPacket hard-codes matching profile, frequency and
            // channel values, so a change here needs the same change there.
            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();


            byte[] audiobuf = new byte[8000];
            long presentationTimeUs = 0L;
            int totalPcmCount = 0;
            while (true) {
                int inputIndex = codec.dequeueInputBuffer(1000);
                if (inputIndex >= 0) {
                    ByteBuffer inputbuf = codec.getInputBuffer(inputIndex);
                    inputbuf.clear();
                    int pcmCount = fis.read(audiobuf, 0, Math.min(audiobuf.length, inputbuf.limit()));
                    if (pcmCount != -1) {
                        inputbuf.put(audiobuf, 0, pcmCount);
                        codec.queueInputBuffer(inputIndex, 0, pcmCount, presentationTimeUs, 0);
                        totalPcmCount += pcmCount;
                        presentationTimeUs = totalPcmCount / 2 * 1000000L / 8000L;
                        // 입력 버퍼가 남아 있으면 계속 채움
                        continue;
                    }

                    // At end of file an empty buffer carrying the end-of-stream flag is queued so
                    // that the encoder flushes its remaining frames.
                    codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                while (true) {
                    int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                    if (outputIndex >= 0) {
                        ByteBuffer outputbuf = codec.getOutputBuffer(outputIndex);
                        // Each written frame is the encoded payload plus 7 header bytes, and the
                        // length stored in the header counts those 7 bytes.
                        byte[] adtsFrame = new byte[bufferInfo.size + 7];
                        addADTStoPacket(adtsFrame, bufferInfo.size + 7);
                        outputbuf.get(adtsFrame, 7, bufferInfo.size);
                        outputbuf.position(bufferInfo.offset);
                        codec.releaseOutputBuffer(outputIndex, false);
                        // The codec-config buffer is no audio frame, so it is not written.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            fos.write(adtsFrame);
                            fos.flush();
                        }

                    } else {
                        break;
                    }
                }

                // The flags are compared for equality, so the loop ends only when the last drained
                // output carries the end-of-stream flag alone; streams and codec are released only
                // here.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    fis.close();
                    fos.close();
                    codec.stop();
                    codec.release();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * add over ADTS to packet, 7 byte no crc
     */
    private static void addADTStoPacket(byte[] packet, int packetLen) {
        // Writes a CRC-less ADTS header into the first 7 bytes. packetLen is the full frame
        // length, header included, and is spread across bytes 3 to 5 as a 13-bit field. For
        // packetLen 200, byte 2 is 64 + 44 + 0 = 108, byte 3 is 64 (200 >> 11 is 0), byte 4 is 25
        // and byte 5 is 31.
        int profile = 2; // AAC LC
        int freqIdx = 11; // 8KHz
        int chanCfg = 1; // MPEG-4 Audio Channel Configuration. 1 Channel front-center

        packet[0] = (byte) 0xFF; // 0xFFF(12bit) 이면 syncword
        packet[1] = (byte) 0xF9; // 0xF + id(1) + layer(00) + protection_absent(1)
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2)); // profile(2) + sampling_frequency_index(4) + private_bit(1) + channel_configuration(1)
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11)); // channel_configuration(2) + original/copy(1) + home(1) + copyright_identification_bit(1) + copyright_identification_start(1) + aac_frame_length(2)
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3); // aac_frame_length(11) + adts_buffer_fullness(5)
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F); // adts_buffer_fullness(5)
        packet[6] = (byte) 0xFC; // adts_buffer_fullness(6) + number_of_raw_data_blocks_in_frame(2)

     }

    /**
     * Builds the MP4 from the H.264 file and the AAC file and writes it out. On Q and later it
     * first inserts a pending MediaStore entry and opens it for writing, and it returns early if
     * no descriptor is obtained; openFileDescriptor's FileNotFoundException propagates to the
     * caller.
     */
    private static void makeMP4(Context context) throws IOException {
        isExistAndDelete(context);

        // 생성될 mp4 설정
        ParcelFileDescriptor fileDescriptor = null;
        ContentResolver contentResolver = null;
        ContentValues contentValues = null;
        Uri uri = null;

        // 해당 폴더에 mDstFilename mp4 파일을 생성
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, mDstFilenameMP4);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, mDstFolder);
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);

            contentResolver = context.getContentResolver();
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = contentResolver.insert(collection, contentValues);
            fileDescriptor = contentResolver.openFileDescriptor(uri, "w", null);
            if (fileDescriptor == null) return;
        }

        try {
            H264TrackImpl h264Track;
            AACTrackImpl aacTrack;

            // The video track gets 30 for channel 0 and 25 for any other channel, with 1, as its
            // timing arguments.
            if(mSrcVideoCh == 0) {
                h264Track = new H264TrackImpl(new FileDataSourceImpl(mSrcVideo), "eng", 30L, 1);
            } else {
                h264Track = new H264TrackImpl(new FileDataSourceImpl(mSrcVideo), "eng", 25L, 1);
            }
            aacTrack = new AACTrackImpl(new FileDataSourceImpl(mDstAacFilename));

            Movie movie = new Movie();
            movie.addTrack(h264Track);
            movie.addTrack(aacTrack);

            Container mp4file = new DefaultMp4Builder().build(movie);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileChannel fc = new FileOutputStream(fileDescriptor.getFileDescriptor()).getChannel();
                mp4file.writeContainer(fc);
              fc.close();
              contentValues.clear();
              // Clearing IS_PENDING publishes the entry; if writing throws, this update is skipped
              // and the entry stays pending.
              contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
              contentResolver.update(uri, contentValues,null,null);
            } else {
                String filename = Environment.getExternalStorageDirectory() + "/" + mDstFolder + "/" + mDstFilenameMP4;
                FileChannel fc = new FileOutputStream(filename).getChannel();
                mp4file.writeContainer(fc);
                fc.close();
            }
            h264Track.close();
            aacTrack.close();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

}
