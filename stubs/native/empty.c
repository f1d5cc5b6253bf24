/* Empty stand-in for the ffmpeg libraries (avutil-54, avcodec-56, avformat-56, swresample-1, swscale-3) that the app loads before libtutorial02. */
