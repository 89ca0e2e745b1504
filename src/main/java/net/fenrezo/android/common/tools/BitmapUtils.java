/*
 * Loads, resizes, rotates, compresses and saves Android bitmaps that come from image files on
 * disk. Decoding first reads only the bounds, derives an inSampleSize, then decodes for real; EXIF
 * orientation is read separately and applied with rotateBitmap. Saving picks the codec from the
 * target extension, and compressBitmapToSize lowers quality until the encoded bytes fit a kilobyte
 * budget. compressImage ties these together through CompressorHolder, whose DefaultCompressor
 * picks target dimensions and a size budget from the image's aspect ratio and height. Several
 * methods catch OutOfMemoryError, call System.gc and retry with smaller sizes or lower quality,
 * sharing SCALE_FACTOR and QUALITY_STEP.
 */
package net.fenrezo.android.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.util.CommonUtils;
import app.util.Log2;
import net.fenrezo.android.core.http.ErrorReporter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap图片的一些工具类
 */

public class BitmapUtils {
    /**
     * Amount taken off the quality on each out-of-memory retry in saveBitmapWithQuality and
     * compressBitmapToSize; both retry only while the quality is above 50, so from 100 the retries
     * run at 85, 70, 55 and finally 40.
     */
    public static final int QUALITY_STEP = 15;      //  压缩步长


    /**
     * Side cap used by limitBitmapSize; width and height are each held to this many pixels.
     */
    private final static int MAX_DIMENSION = 4096;          //  最大宽度
    /**
     * Shrink factor for out-of-memory retries; the ratio argument starts at 1 and each retry
     * multiplies it by 0.8, so the chain 1, 0.8, 0.64, 0.512 allows four retries before 0.4096
     * fails the greater-than-0.5 test.
     */
    private final static float SCALE_FACTOR = 0.8f;         //  缩放因子


    /**
     * 去除缓存文件
     *
     * @param filePath
     */
    private static void recreateFile(String filePath) {
        File file = new File(filePath);
        // Deleting first makes the file start empty; a failed create is only printed, and the
        // caller then opens a FileOutputStream on the path anyway.
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the encoder from the path's extension, case-insensitively: png and webp map to their
     * formats, while any other extension, including jpg, and a missing one fall back to JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat(String filePath) {
        String ext = FileTypeUtils.getExtension(filePath);

        if (TextUtils.isEmpty(ext)) {
            return Bitmap.CompressFormat.JPEG;
        }

        switch (ext.toLowerCase()) {
            case "png":
                return Bitmap.CompressFormat.PNG;
            case "webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Reads only the header via inJustDecodeBounds, so no pixel memory is allocated; the array
     * holds width at index 0 and height at index 1, as stored in the file before any EXIF
     * rotation.
     */
    private static int[] getImageSize(String srcFilePath) {
        int[] size = new int[2];

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        BitmapFactory.decodeFile(srcFilePath, opts);

        size[0] = opts.outWidth;    //  宽
        size[1] = opts.outHeight;   //  高

        return size;
    }

    /**
     * 获取图片文件旋转的角度
     *
     * @param filePath 图片绝对路径
     * @return 图片文件旋转的角度
     */
    private static int getExifRotation(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        int orientation;

        try {
            // Create an ExifInterface object from the path to the image file
            ExifInterface exifInterface = new ExifInterface(filePath);

            // This will store the image orientation in the 'orientation' variable.
            // The second parameter is the default value
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);  //  获取方向的属性值，如果没有获取到，默认是 ORIENTATION_NORMAL
        } catch (Exception e) {
            Log2.info(e);
            return 0;
        }

        int angle = 0;
        // Only the three pure rotation tags map to an angle; mirrored or transposed orientations
        // and a missing tag all yield 0, as does any exception while reading the file.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:   //  90 度旋转
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:  //  180 度旋转
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:  //  270 度旋转
                angle = 270;
                break;
            default:
                break;
        }

        return angle;
    }


    /**
     * 旋转图片的角度
     *
     * @param bmp   待旋转的图片
     * @param angle 旋转的角度
     * @return 按照指定角度旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float angle) {
        // A null bitmap or zero angle returns the input object itself, so the result is not always
        // a new bitmap.
        if (bmp == null || angle == 0) {
            return bmp;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);       //  设置旋转矩阵

        // The new bitmap takes the rotated bounds, so 90 degrees turns 400x300 into 300x400; the
        // source is not recycled here and stays with the caller.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);   //  按照矩阵创建新的图片

        return bmp;
    }

    /**
     * 解码并选择合适的倒数缩放比例
     * 如果是需要显示，TargetView的宽和高可以传图片自身的宽和高
     *
     * @param filePath     图片路径
     * @param tarViewWidth 位图展示的TargetView的宽
     * @param tarViewHight 位图展示的TargetView的高
     * @return 位图对象，可能为null
     */
    public static Bitmap decodeFileRotated(String filePath, int tarViewWidth, int tarViewHight) {
        // The EXIF angle is applied after decoding, so tarViewWidth and tarViewHight are matched
        // against the unrotated pixel dimensions.
        int angle = getExifRotation(filePath);      //  获取文件旋转的角度
        Bitmap bmp = decodeFileSized(new File(filePath), tarViewWidth, tarViewHight);   //  解码图片并设置合适的缩放比例
        return rotateBitmap(bmp, angle);    //  按照合适的角度旋转
    }

    /**
     * 按比例缩放图片
     *
     * @param origin
     * @param ratio
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        // Dividing each side by ratio gives the box passed to limitBitmapSizeTo, which only
        // shrinks: ratio 2 on 1000x800 yields at most 500x400, while a ratio below 1 gives a
        // larger box and returns origin unchanged.
        return limitBitmapSizeTo(origin, (int) (origin.getWidth() / ratio),
                (int) (origin.getHeight() / ratio));
    }

    /**
     * 以最高质量保存位图
     *
     * @param filePath 目的位图保存的地址
     * @param bitmap   待保存的位图
     */
    public static void saveBitmap(String filePath, Bitmap bitmap) {
        saveBitmapWithQuality(filePath, bitmap, 100);
    }


    /**
     * 默认的保存大小的的缩放系数
     *
     * @param imgPath      目的位图保存的地址
     * @param kiloByteSize 缩放后的图片大小
     * @param bitmap       待保存的位图
     * @return
     */
    public static File saveBitmapToSize(String imgPath, long kiloByteSize, Bitmap bitmap) {
        // Starts the quality search at 100; compressBitmapToSize treats a kiloByteSize of zero or
        // less as no limit.
        return compressBitmapToSize(imgPath, bitmap, kiloByteSize, 100);  // 把大于byteSize的图进行压缩处理
    }

    /**
     * Zero for both requested sides makes decodeFileScaled use the file's own dimensions, so the
     * sample size works out to 1 and the image is decoded at full resolution.
     */
    public static Bitmap decodeFile(File file) {
        return decodeFileWithConfig(file, 0, 0,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * 加载 filePath 对应的位图，并按照 reqWidth x reqHeight 进行解码
     *
     * @param file
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeFileSized(File file, int reqWidth, int reqHeight) {
        return decodeFileWithConfig(file, reqWidth, reqHeight,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * 加载 filePath 对应的位图，并按照 reqWidth x reqHeight 进行解码
     *
     * @param file
     * @param reqWidth  目的宽度，经过此次处理后，不一定是这么宽
     * @param reqHeight 目的高度，经过此次处理后，不一定是这么高
     * @param config    指明位图解码后的信息存储方式
     * @return
     */
    private static Bitmap decodeFileWithConfig(File file, int reqWidth, int reqHeight, Bitmap.Config config) {
        // Ratio 1 marks a first attempt; decodeFileScaled lowers it on each out-of-memory retry.
        return decodeFileScaled(file, reqWidth, reqHeight, config, 1);
    }

    private static Bitmap decodeFileScaled(File file, int reqWidth, int reqHeight, Bitmap.Config config, float ratio) {
        try {
            if (file == null || !file.exists()) {
                return null;
            }

            BitmapFactory.Options optionsTemp = new BitmapFactory.Options();
            optionsTemp.inJustDecodeBounds = true;// 这个值设置为true时可以不申请内存，而读取图片的各属性
            Bitmap tempBMP = BitmapFactory.decodeFile(file.getPath(), optionsTemp);// 调用了次方法后，optionsTemp就有了值

            // A zero side is derived from the other and the image's aspect ratio: a 4000x3000 file
            // with reqWidth 0 and reqHeight 600 gets reqWidth 4000 * 600 / 3000 = 800; both zero
            // means full size.
            if (reqWidth == 0 && reqHeight == 0) {
                reqWidth = optionsTemp.outWidth;
                reqHeight = optionsTemp.outHeight;
            } else if (reqWidth == 0) {
                reqWidth = optionsTemp.outWidth * reqHeight / optionsTemp.outHeight;
            } else if (reqHeight == 0) {
                reqHeight = optionsTemp.outHeight * reqWidth / optionsTemp.outWidth;
            }

            // The shorter requested side becomes the minimum side length and the requested area
            // the pixel budget. For 4000x3000 requested at 800x600 the raw factor is 5, rounded up
            // to 8, so the decoder returns 500x375, smaller than requested.
            optionsTemp.inSampleSize = computeSampleSize(optionsTemp, Math.min(reqWidth, reqHeight), reqWidth * reqHeight);  //  计算合适的缩放比例
            optionsTemp.inJustDecodeBounds = false;     //  执行真实的decoding
            optionsTemp.inPreferredConfig = config;

            //再次解析文件
            tempBMP = BitmapFactory.decodeFile(file.getPath(), optionsTemp);
            return tempBMP;
        } catch (Exception e) {
            // Any exception other than running out of memory yields null without a retry.
            Log2.info(e);
            return null;
        } catch (OutOfMemoryError e) {
            Log2.info(e);
            System.gc();
            // The retry reuses the possibly derived reqWidth and reqHeight, each cut to 80%; once
            // ratio falls to 0.5 or below after four retries, null is returned.
            if (ratio > 0.5f) {
                return decodeFileScaled(file, (int) (reqWidth * SCALE_FACTOR), (int) (reqHeight * SCALE_FACTOR), config, ratio * SCALE_FACTOR);
            } else {
                return null;
            }
        }
    }

    /**
     * 计算缩放的比例
     *
     * @param options 图片在解码（decode）时的选项
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Raw factors up to 8 round up to the next power of two (3 becomes 4, 5 becomes 8); larger
        // ones round up to a multiple of 8 (9 becomes 16, 20 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static boolean saveBitmapWithQuality(String filePath, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return false;
        }

        BufferedOutputStream os = null;
        try {
            Bitmap.CompressFormat format = BitmapUtils.getCompressFormat(filePath);

            CommonUtils.ensureParentDir(filePath);
            // ensureParentDir runs first so the directory exists; the file is then removed and
            // recreated empty before the stream opens.
            recreateFile(filePath);
            os = new BufferedOutputStream(new FileOutputStream(filePath));

            // The boolean from compress is not checked, so true is returned once flush succeeds.
            bitmap.compress(format, quality, os);    //  按文件格式和指定质量写入
            os.flush();
            return true;
        } catch (IOException iox) {
            Log2.info(iox);
        } catch (OutOfMemoryError oom) {
            ErrorReporter.getInstance().report(oom);
            Log2.info(oom);
            System.gc();
            // Each retry recreates the file and drops quality by QUALITY_STEP while above 50; this
            // attempt's stream is closed in finally only after the retry returns.
            if (quality > 50){
                return saveBitmapWithQuality(filePath, bitmap, quality - QUALITY_STEP);
            }
        }finally {
            StreamUtils.closeQuietly(os);
        }

        return false;
    }

    /**
     * 按质量因子压缩位图的大小
     *
     * @param imgPath         目的位图保存的地址
     * @param bitmap          待保存的位图对象
     * @param kiloByteSize    压缩目标的大小
     * @param compressQuality 开始压缩的系数
     * @return 保存数据到文件，并返回
     */
    private static File compressBitmapToSize(String imgPath, Bitmap bitmap, long kiloByteSize, int compressQuality) {
        File file = new File(imgPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs(); //创建所有不存在的父目录
        }

        // getByteCount is decoded pixel memory (width * height * 4 for ARGB_8888), not an encoded
        // size, so only a bitmap whose raw pixels already fit the budget skips the quality search.
        int size = bitmap.getByteCount();
        kiloByteSize = kiloByteSize * 1024;     //  转换为字节数
        // A budget of zero or less, checked after the multiply, is replaced by the raw size, which
        // sends the bitmap straight to a quality-100 save.
        if (kiloByteSize <= 0) {
            kiloByteSize = size;
        }
        if (size <= kiloByteSize) {             //  如果已经小于目标大小，则直接存进去
            if (!saveBitmapWithQuality(imgPath, bitmap, 100)) {
                return null;
            }
            return file;
        }

        ByteArrayOutputStream byteArrayOutputStream = null; //  暂存文件的输出流
        BufferedOutputStream fileOutputStream = null;       //  实际文件的输出流
        Bitmap.CompressFormat format = BitmapUtils.getCompressFormat(imgPath);  //  获取格式

        boolean isGC = false;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(format, compressQuality, byteArrayOutputStream);        // PNG位图会在此处被忽略质量，返回true
            int quality = compressQuality;
            // Quality falls by 6 per pass while the encoding exceeds the budget: from 100 it tries
            // 94, 88 and so on down to 4 at the lowest, and the last encoding is written even if
            // still over budget. PNG output does not shrink, so the loop runs all the way down.
            while (byteArrayOutputStream.size() > kiloByteSize && quality > 6) {  // 如果小于或者压缩比例小于6，则认为已经不能再压缩了
                byteArrayOutputStream.reset();
                quality -= 6;
                bitmap.compress(format, quality, byteArrayOutputStream);
            }

            // The chosen encoding is held in memory and written in one piece; FileOutputStream
            // truncates any existing file at imgPath.
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(imgPath));

            byteArrayOutputStream.writeTo(fileOutputStream);
            fileOutputStream.flush();
        } catch (IOException iox) {
            Log2.info(iox);
            return null;
        } catch (OutOfMemoryError oom) {
            Log2.info(oom);
            // Only attempts that started above quality 50 are retried; otherwise the method falls
            // through and returns file with whatever was written before the error.
            if (compressQuality > 50) {
                isGC = true;
            }
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
            StreamUtils.closeQuietly(byteArrayOutputStream);
            System.gc();
        }

        if (isGC) {
            // kiloByteSize holds bytes by now, so it is divided back to kilobytes before the
            // recursive call multiplies it again; the retry runs after finally has closed both
            // streams.
            return compressBitmapToSize(imgPath, bitmap, kiloByteSize / 1024, compressQuality - QUALITY_STEP);  //  质量因子继续缩小
        }

        return file;
    }

    /**
     * Maps value linearly from 0..fromMax onto 0..toMax in float, then truncates: 50 of 100 onto
     * 200 gives 100, and 1 of 3 onto 10 gives 3.
     */
    public static int proportionalValue(int fromMax, int toMax, int value) {
        return (int) (1.0f * value / fromMax * toMax);
    }

    /**
     * 压缩图片到目标路径；未发生压缩时把原图复制到目标路径
     *
     * @param filePath       原图路径
     * @param compressedPath 压缩后的图片路径
     * @return 压缩后的文件，失败时为null
     */
    public static File compressImage(String filePath, String compressedPath) {
        File file = CompressorHolder.compress(filePath, compressedPath);
        if (file == null) {
            return null;
        }
        // DefaultCompressor returns the source file itself when it decides not to compress or
        // cannot decode; that case is copied so the returned File names compressedPath in both
        // branches.
        if (CollectionUtil2.isEqual(file.getPath(), filePath)) {
            FileUtils.copyFile(filePath, compressedPath);
            file = new File(compressedPath);
        }
        return file;
    }

    /**
     * 该位bitmap设置或者限制图片的大小，避免显示
     *
     * @param bitmap
     * @return
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        // Returns the input itself when both sides are already within 4096.
        return limitBitmapSizeTo(bitmap, MAX_DIMENSION, MAX_DIMENSION);
    }

    /**
     * 限制Bitmap不要大于 maxWidth或者 maxHeight
     *
     * @param bitmap    待操作的位图
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 位图对象
     */
    public static Bitmap limitBitmapSizeTo(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmapToFit(bitmap, maxWidth, maxHeight, 1);
    }

    private static Bitmap scaleBitmapToFit(Bitmap origin, int desWidth, int desHeight, float ratio) {
        int originWidth = origin.getWidth();
        int originHeight = origin.getHeight();

        // The result may be the same object as the input when it already fits.
        if (originWidth <= desWidth && originHeight <= desHeight) {
            return origin;
        }

        // The comparison below casts to long so the cross products of large sides cannot overflow
        // int.
        float originRatio = 1.0f * originWidth / originHeight;  //  原始比
        // Picks the side that overshoots by the larger ratio and derives the other side from the
        // original ratio. Example: 5000x2000 into 4096x4096 keeps width 4096 and height 4096 / 2.5
        // = 1638.
        if ((long) originWidth * desHeight > (long) originHeight * desWidth) {    //  宽度尺度不匹配的严重些
            desHeight = (int) (desWidth / originRatio);
        } else {
            desWidth = (int) (desHeight * originRatio);
        }

        // The recycled check comes only after the size math; a recycled input is returned
        // unscaled.
        if (origin.isRecycled()) {
            return origin;
        }

        // scale down the bitmap
        try {
            return Bitmap.createScaledBitmap(origin, desWidth, desHeight, false);
        } catch (OutOfMemoryError oom) {
            Log2.info(oom);
            System.gc();
            // Each retry shrinks the aspect-corrected target by 80%; after four retries the
            // unscaled origin is returned rather than null.
            if (ratio > 0.5f) {
                return scaleBitmapToFit(origin, (int) (desWidth * SCALE_FACTOR), (int) (desHeight * SCALE_FACTOR), ratio * SCALE_FACTOR);
            } else {
                return origin;  //  解决OOM问题
            }
        }
    }

    /**
     * 图片填充到指定view中，如 {@link ImageView} 或者其子类，图像宽高比不变, 当前仅供解决 fitCenter 不灰常可行的问题, 即: 不在xml中使用 scaleType 布局分配图片展示的大小;
     * 注意: <br/> 1.
     * 需要先考虑bitmap的内存占用,否则解码时就可能OOM, 建议使用{@link BitmapFactory.Options}. <br/> 2. view 需要测量好,
     * 否则会以 bitmap 宽高来作为 fitCenter 的比较因子.
     *
     * @param bitmap      不为null，且未被recycled{@link Bitmap#isRecycled()}
     * @param targetView  目标view, 不为null
     * @return 填充值，当进行填充的时候，失败时返回 -1
     */
    public static float fitBitmapToView(@NonNull Bitmap bitmap, @NonNull ImageView targetView) {
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        if (lp == null) {
            targetView.setImageBitmap(bitmap);
            return -1;
        }

        // Only explicit layout sizes count: MATCH_PARENT and WRAP_CONTENT are negative constants,
        // so they fall into the default branch below along with zero sizes and an empty bitmap.
        final float vh = lp.height;
        final float vw = lp.width;
        final float bh = bitmap.getHeight();
        final float bw = bitmap.getWidth();

        if (vh <= 0 || vw <= 0 || bh <= 0 || bw <= 0) {    //  如果其中一个宽高为0，则当成默认分配
            targetView.setImageBitmap(bitmap);
            return -1;
        }

        // The smaller ratio makes the whole bitmap fit: a 600x600 bitmap in a 300x600 view gives
        // min(1, 0.5) = 0.5, drawn at 300x300. The matrix only scales, so the image sits at the
        // view's top-left.
        final float minScale = Math.min(vh / bh, vw / bw);
        Matrix matrix = new Matrix();
        // ImageView applies the image matrix only in MATRIX mode; other scale types compute their
        // own.
        targetView.setScaleType(ImageView.ScaleType.MATRIX);          //  防止小图
        matrix.postScale(minScale, minScale);   // 按比例缩放
        targetView.setImageMatrix(matrix);
        targetView.setImageBitmap(bitmap);
        return minScale;
    }


    /**
     * 计算缩放的比例 <br/>
     * 该解压后的位图像素数量不得大于 maxNumOfPixels;<br/>
     * 其长宽均不得比minSideLength小；<br/>
     *
     * @param options        传入的图片选项，可以理解为解压位图参数；
     * @param minSideLength  使用SampleSize缩放后的，最小边长；
     * @param maxNumOfPixels 使用SampleSize缩放后最大像素数量
     * @return 返回 合适的压缩比例
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize;
        double w = options.outWidth;    //  转成double，避免整数除法
        double h = options.outHeight;

        // lowerBound is the smallest factor whose sampled area fits maxNumOfPixels: 4000x3000 with
        // a budget of 480000 needs ceil(sqrt(25)) = 5. Passing -1 turns that bound off.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));     //  防止最大像素数量被超过

        // upperBound is the largest factor that keeps both sides at or above minSideLength:
        // min(floor(4000 / 600), floor(3000 / 600)) = 5 for the same image with 600; with no
        // minimum the bound is 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));  //  防止最小边长数量被着

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When both limits are given the code takes upperBound, which is at least lowerBound at
        // this point; with no minimum side it takes lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }

        return initialSize;
    }

    /**
     * 没有尺寸匹配的bug
     * 比例越大，图片越小
     *
     * @param imgPath
     * @param reqWidth  需要将图片裁剪到的宽
     * @param reqHeight 需要图片裁剪到的高
     */
    public static Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) {
        return decodeSampledBitmapWithRetry(imgPath, reqWidth, reqHeight, 1.0f);
    }

    private static Bitmap decodeSampledBitmapWithRetry(String imgPath, int reqWidth, int reqHeight, float scale) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode; outWidth and outHeight keep the original sizes for both calculations
        // below.
        BitmapFactory.decodeFile(imgPath, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // For 4000x3000 aimed at 1000x750 the halves are 2000x1500, and the loop stops at 2
        // because 2000 / 2 is not above 1000.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 取保证宽高都不小于目标值的最大的2的次方
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;   //  计算了一个缩放比例
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        //计算高和宽的缩放比例
        int ch = (int) Math.ceil(options.outHeight / (float) reqHeight);
        int cw = (int) Math.ceil(options.outWidth / (float) reqWidth);
        /**
         * 如果出现有outWidth小于所填的值，ch 或者 cw就不大于1
         */
        if (ch > 1 || cw > 1) {
            if (ch > cw) {  //  处理后期矩形区域
                options.inSampleSize = ch;
            } else {
                options.inSampleSize = cw;
            }
        }

        // 再次设置inJustDecodeBounds为false,重新加载，申请内存
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError oom) {
            Log2.info(oom);
            System.gc();
            // Retries shrink both targets by 80% each time; after four retries null is returned.
            if (scale > 0.5f) {
                return decodeSampledBitmapWithRetry(imgPath, (int) (reqWidth * SCALE_FACTOR),
                        (int) (reqHeight * SCALE_FACTOR), scale * SCALE_FACTOR);
            } else {
                return null;
            }

        }
    }

    /**
     * 把图片剪切为宽高相等
     *
     * @param bitmap
     * @param size
     * @param oldIsRecycle 旧图片是否给回收了
     * @return
     */
    public static Bitmap cropToSquare(Bitmap bitmap, int size, boolean oldIsRecycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap already of the requested square size is returned as is and never recycled,
        // whatever oldIsRecycle says.
        if (width == size && height == size) {
            return bitmap;
        }
        // Scaling by the shorter side makes it exactly size, and the translate centers the longer
        // side: 400x300 to 150 gives scale 0.5, drawn at 200x150 and shifted by -25 horizontally,
        // so 25 pixels are cut from each side.
        float scale = size / (float) Math.min(width, height);
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // 这里和大小取整，可能别提不是太好看
        int scaledWidth = Math.round(bitmap.getWidth() * scale);
        int scaledHeight = Math.round(bitmap.getHeight() * scale);

        Canvas canvas = new Canvas(target);
        // 这个参数是如果对图片进行缩放，可以减少锯齿，主要是优化了
        canvas.translate((size - scaledWidth) / 2f, (size - scaledHeight) / 2f);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The source is recycled only after drawBitmap has read its pixels.
        if (oldIsRecycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * 图片压缩器
     */
    interface Compressor {
        /**
         * Compresses the file.
         *
         * @param filePath       path the original file
         * @param compressedPath target path for compressed file
         * @return File the compressed file
         */
        File compress(String filePath, String compressedPath);

    }

    /**
     * Holds one shared Compressor created in the static initializer; compress turns any exception
     * from it into a logged null, which compressImage treats as failure.
     */
    static class CompressorHolder {
        /**
         * defaultCompressor 是不可变的，全局唯一
         */
        static final Compressor defaultCompressor;

        static {
            defaultCompressor = new DefaultCompressor();
        }


        static File compress(String filePath, String compressedPath) {
            try {
                return defaultCompressor.compress(filePath, compressedPath);
            } catch (Exception e) {
                Log2.info(e);
                return null;
            }
        }


        /**
         * @see Compressor
         */
        static class DefaultCompressor implements Compressor {

            @Override
            public File compress(String filePath, String compressedPath) {
                File tempFile = new File(filePath);
                if (!tempFile.exists()) {
                    return null;
                }

                // Angle and raw bounds are read from the source up front; the bounds are
                // unrotated, so the bands below classify the stored pixels.
                int angle = BitmapUtils.getExifRotation(filePath);
                int[] size = getImageSize(filePath);

                int thumbW = size[0];
                int thumbH = size[1];
                // Odd sides are bumped to even before the halvings and divisions below.
                if (thumbW % 2 == 1) {
                    thumbW++;
                }
                if (thumbH % 2 == 1) {
                    thumbH++;
                }

                // The ratio width / height picks a band: above 0.5625 up to 1 covers square and
                // portrait wider than 9:16, above 0.5 up to 0.5625 covers 9:16 to just above 1:2,
                // and everything else, landscape included, takes the last branch.
                double scale = ((double) thumbW / thumbH);
                double quality;     //  压缩目标大小，单位KB
                if (scale <= 1 && scale > 0.5625) {
                    // Up to 1800 high, files under 300 KB are returned untouched; otherwise the
                    // target is 300 KB scaled by pixel area against 1664x1664, with 60 KB as
                    // floor.
                    if (thumbH <= 1800) { // 高度不超过1800的图
                        if (tempFile.length() / 1024 < 300) // 小于300k
                            return tempFile;
                        quality = (double) (thumbW * thumbH) / Math.pow(1664, 2) * 300d;
                        if (quality < 60d) {
                            quality = 60;
                        }
                    } else if (thumbH < 4990) {
                        thumbW /= 2;
                        thumbH /= 2;
                        quality = (double) (thumbW * thumbH) / Math.pow(2495, 2) * 300d;
                        if (quality < 60d) {
                            quality = 60;
                        }
                    } else if (thumbH < 10240) {
                        thumbW /= 4;
                        thumbH /= 4;
                        quality = (double) (thumbW * thumbH) / Math.pow(2560, 2) * 300d;
                        if (quality < 100) {
                            quality = 100;
                        }
                    } else {
                        // From 10240 up, the divisor is the height over 1280, at least 8 here.
                        int multiple = thumbH / 1280 == 0 ? 1 : thumbH / 1280;
                        thumbW /= multiple;
                        thumbH /= multiple;
                        quality = (double) (thumbW * thumbH) / Math.pow(2560, 2) * 300d;
                        if (quality < 100) {
                            quality = 100;
                        }
                    }
                } else if (scale <= 0.5625 && scale > 0.5) {
                    // Images under 1280 high and 200 KB are kept as is. Otherwise 1080x1920 keeps
                    // its size, since 1920 / 1280 = 1, and targets 1080 * 1920 / 3686400 * 400 =
                    // 225 KB.
                    if (thumbH < 1280 && tempFile.length() / 1024 < 200)
                        return tempFile;
                    int multiple = thumbH / 1280 == 0 ? 1 : thumbH / 1280;
                    thumbW /= multiple;
                    thumbH /= multiple;
                    quality = (double) (thumbW * thumbH) / 3.6864E06 * 400d;
                    if (quality < 100) {
                        quality = 100;
                    }
                } else {
                    // baseHeight is the image's height at width 1280, and multiple divides the
                    // image down toward it: 4000x3000 gives 960 and ceil(3000 / 960) = 4, so
                    // 1000x750 with target 750000 / (960 * 1280) * 500, about 305 KB.
                    double baseHeight = 1280.0 / scale;
                    int multiple = (int) Math.ceil(thumbH / baseHeight);
                    thumbW /= multiple;
                    thumbH /= multiple;
                    quality = (double) (thumbW * thumbH) / (baseHeight * 1280.0) * 500d;
                    if (quality < 100) {
                        quality = 100;
                    }
                }

                // The computed sides are only decode targets, so the decoded size can differ; a
                // failed decode returns the source file, which compressImage then copies.
                Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(filePath, thumbW, thumbH);
                if (originBitmap == null) {
                    return tempFile;
                }
                originBitmap = BitmapUtils.rotateBitmap(originBitmap, angle);
                if (originBitmap == null) {
                    return tempFile;
                }

                // The KB target is truncated to a whole number; rotation is already applied, so
                // the saved pixels are upright.
                return BitmapUtils.saveBitmapToSize(compressedPath, (long) quality, originBitmap);   //  保存大小
            }
        }
    }
}
