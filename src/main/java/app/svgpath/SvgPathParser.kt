/*
 * Converts SVG path geometry into android.graphics.Path drawing calls and, in parallel, appends
 * each drawn piece with unscaled coordinates to a segment list; it also carries small helpers for
 * null checks, feature usage recording and settings lookup. All state lives in this singleton's
 * fields and is shared by every caller. The tokenizer functions advance the pos cursor over
 * pathData up to length. The drawing functions keep the pen state (current point, subpath start,
 * last control point) current so that relative and smooth commands can build on it. pathData,
 * length, outputPath, segments and scale must be assigned before parsing or drawing.
 */
package app.svgpath

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import config.RemoteConfig
import features.FeatureManager
import instrument.FeatureReportTask
import listener.PathListener
import org.json.JSONArray
import pathmodel.PathPoint
import pathmodel.PathSegment
import sdk.FacebookSdk
import sdk.SdkSettings
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Parses SVG path data into [outputPath] and records every drawn segment in [segments].
 */
object SvgPathParser : SettingsSource {
    /**
     * Pen position in unscaled path units, updated by every drawing call.
     */
    @JvmField
    var currentX = 0f
    @JvmField
    var currentY = 0f
    /**
     * Control point that a following smooth curve mirrors; line, move and arc calls set it to the
     * end point, so the mirror then equals the current point.
     */
    @JvmField
    var lastControlX = 0f
    @JvmField
    var lastControlY = 0f
    /**
     * Source text read by the tokenizer; reads are bounded by length, not by this string's own
     * length.
     */
    lateinit var pathData: String
    /**
     * Cursor into pathData; each tokenizer call leaves it on the next unread character.
     */
    @JvmField
    var pos: Int = 0
    /**
     * Receives the scaled drawing calls.
     */
    lateinit var outputPath: Path
    /**
     * Subpath start; moveTo sets it, and the first line, curve or arc also sets it when started is
     * false.
     */
    @JvmField
    var startX = 0f
    @JvmField
    var startY = 0f
    /**
     * Never cleared in this object; once true, later draws keep the existing start point.
     */
    @JvmField
    var started = false
    /**
     * Upper bound for every index into pathData, so it has to match pathData's length.
     */
    @JvmField
    var length: Int = 0
    /**
     * One entry per drawn piece, using code 1 for curves and arcs, 4 for lines and 3 for moves.
     */
    lateinit var segments: ArrayList<PathSegment>
    @JvmField
    var listener: PathListener? = null
    /**
     * Multiplies only the coordinates sent to outputPath; it starts at 0, so every drawn point
     * collapses to the origin until it is set.
     */
    @JvmField
    var scale = 0f
    /**
     * Gate for recordFeatureUsage; when false that method does nothing.
     */
    @JvmField
    var debugEnabled = false

    /**
     * Same reference counts as equal; a null first argument with a non-null second is unequal;
     * otherwise equals() decides.
     */
    @JvmStatic
    fun objectsEqual(a: Any?, b: Any?): Boolean {
        return if (a === b) {
            true
        } else if (a == null) {
            false
        } else a == b
    }

    /**
     * Draws an elliptical arc from the current point to (tx, ty) by finding the ellipse centre and
     * the start and end angles from the end points, radii and flags.
     */
    @JvmStatic
    fun arcTo(
        rx: Float,
        ry: Float,
        kSvgAngle: Float,
        kSvgIsLongArc: Boolean,
        kSvgIsSweepClockwise: Boolean,
        tx: Float,
        ty: Float
    ) {
        val x1 = currentX
        val y1 = currentY
        // A zero radius falls back to the other radius or to the distance to the end point
        var `try` = abs(if (ry == 0f) (if (rx == 0f) ty - y1 else rx) else ry)
        // When rx is zero, the horizontal distance to the end is used even if ry is set.
        var trx = abs(if (rx == 0f) tx - x1 else rx)
        // Either radius still zero, or an end point equal to the start, degenerates to a straight
        // line.
        if (trx == 0f || `try` == 0f || tx == x1 && ty == y1) {
            lineTo(tx, ty)
            return
        }
        val angle = Math.toRadians(kSvgAngle.toDouble()).toFloat()
        val cosAngle = cos(angle.toDouble()).toFloat()
        val sinAngle = sin(angle.toDouble()).toFloat()
        val dx = tx - x1
        val dy = ty - y1
        // Half the distance to the end point in the rotated frame
        val tx1 = sinAngle * dy / 2.0f + cosAngle * dx / 2.0f
        val ty1 = cosAngle * dy / 2.0f + -sinAngle * dx / 2.0f
        val rx2 = trx * trx
        val numerator = rx2 * `try` * `try`
        val d = `try` * `try` * tx1 * tx1
        val c = rx2 * ty1 * ty1
        // f equals rx²ry² − rx²·ty1² − ry²·tx1²; it is negative exactly when the radii cannot span
        // the chord.
        val f = numerator - c - d
        val rcx: Float
        val rcy: Float
        if (f < 0f) {
            // Radii are too small to reach the end point: scale them up
            val rootFactor = sqrt(1.0f - f / numerator)
            // 1 − f/numerator equals (c + d)/numerator, so the radii grow just enough to fit, with
            // the centre at the chord midpoint; e.g. radius 1 from (0,0) to (4,0) gives f = −3,
            // factor 2, radius 2 and centre (2,0).
            trx *= rootFactor
            `try` *= rootFactor
            rcx = dx / 2.0f
            rcy = dy / 2.0f
        } else {
            // Equal flags negate the root, which moves the centre to the other side of the chord;
            // e.g. radius 2 from (0,0) to (2,0) with long false and sweep true gives a root of √3
            // and centre (1, 1.732).
            var rootFactor = sqrt(f / (c + d))
            if (kSvgIsLongArc == kSvgIsSweepClockwise) {
                rootFactor = -rootFactor
            }
            // The centre offset is computed in the unrotated frame, then rotated back and added to
            // the chord midpoint; rcx and rcy are relative to the start point.
            val cxRotated = -rootFactor * ty1 * trx / `try`
            val cyRotated = rootFactor * tx1 * `try` / trx
            rcy = dy / 2.0f + (cyRotated * cosAngle + cxRotated * sinAngle)
            rcx = dx / 2.0f + (cosAngle * cxRotated - sinAngle * cyRotated)
        }
        val cosOverRx = cosAngle / trx
        val sinOverRx = sinAngle / trx
        val negSinOverRy = -sinAngle / `try`
        val cosOverRy = cosAngle / `try`
        // The start angle on the unit circle after undoing rotation and dividing by the radii;
        // theta2 below is the same for the end point.
        var theta1 = atan2(cosOverRy * -rcy + negSinOverRy * -rcx, -rcy * sinOverRx + -rcx * cosOverRx)
        val endRelX = dx - rcx
        val endRelY = dy - rcy
        val theta2 = atan2(cosOverRy * endRelY + negSinOverRy * endRelX, sinOverRx * endRelY + cosOverRx * endRelX)
        val cx = rcx + x1
        val cy = rcy + y1
        val endX = dx + x1
        val endY = dy + y1
        if (!started) {
            startX = currentX
            startY = currentY
            started = true
        }
        // State is updated before drawing, so the path segments below use the local endX/endY and
        // centre.
        lastControlX = endX
        currentX = endX
        lastControlY = endY
        currentY = endY

        // Circles with no rotation go to Path.arcTo, which needs a start angle and sweep in
        // degrees.
        if (trx == `try` && angle == 0f) {
            val deg = Math.toDegrees(theta1.toDouble()).toFloat()
            val degEnd = Math.toDegrees(theta2.toDouble()).toFloat()
            // The sweep is chosen from the flags; e.g. start 0° and end 90° give 90, the long flag
            // makes it 270, and a false sweep flag makes it −270.
            var sweep = abs((deg - degEnd) % 360f)
            sweep = if (kSvgIsLongArc) {
                if (sweep < 180) 360 - sweep else sweep
            } else {
                if (sweep > 180) 360 - sweep else sweep
            }
            if (!kSvgIsSweepClockwise) {
                sweep = -sweep
            }
            val oval = RectF(
                (cx - trx) * scale,
                (cy - trx) * scale,
                (cx + trx) * scale,
                (cy + trx) * scale
            )
            outputPath.arcTo(oval, deg, sweep)
            // Only the end point is recorded for this arc.
            segments.add(PathSegment(1, arrayOf(PathPoint(endX, endY))))
        } else {
            val tCos = cos(angle.toDouble()).toFloat()
            val tSin = sin(angle.toDouble()).toFloat()
            // ma..md rotate and scale unit circle points onto the ellipse.
            val ma = tCos * trx
            val mb = -tSin * `try`
            val mc = tSin * trx
            val md = tCos * `try`
            var th_arc: Float = theta2 - theta1
            // Forces the angle delta to be positive for clockwise sweeps and negative otherwise,
            // adding or removing a full turn as needed.
            if (th_arc < 0 && kSvgIsSweepClockwise) {
                th_arc = (th_arc + 2 * Math.PI).toFloat()
            } else if (th_arc > 0 && !kSvgIsSweepClockwise) {
                th_arc = (th_arc - 2 * Math.PI).toFloat()
            }
            // One cubic curve per started quarter turn
            val doubleNum: Double = th_arc / (Math.PI / 2)
            val numRounding = Math.pow(10.0, 4.0)
            // Rounding to four decimals keeps a ratio such as 1.00000003 from adding an extra
            // curve; th_arc = π gives 2 curves of π/2 each, and a delta that rounds to zero adds
            // none.
            val numSegments = ceil(abs(Math.round(doubleNum * numRounding) / numRounding)).toInt()
            val fraction: Float = th_arc / numSegments
            // Handle length for a cubic approximating an arc of this size; a quarter turn gives
            // about 0.5523.
            val t: Float = (tan((fraction / 4.0f).toDouble()) * (4.0 / 3.0)).toFloat()
            var cosTheta: Float = cos(theta1.toDouble()).toFloat()
            var sinTheta: Float = sin(theta1.toDouble()).toFloat()
            for (i in 0 until numSegments) {
                // The first control point lies on the tangent at the segment start, and e2/f2 lie
                // on the tangent at its end; all three points are then mapped through the matrix
                // and offset by the centre.
                val e1 = cosTheta - t * sinTheta
                val f1 = cosTheta * t + sinTheta
                theta1 += fraction
                cosTheta = cos(theta1.toDouble()).toFloat()
                sinTheta = sin(theta1.toDouble()).toFloat()
                val e2 = t * sinTheta + cosTheta
                val f2 = sinTheta - t * cosTheta
                val p1x = mb * f1 + (ma * e1 + cx)
                val p1y = f1 * md + (e1 * mc + cy)
                val p2x = mb * f2 + (ma * e2 + cx)
                val p2y = f2 * md + (e2 * mc + cy)
                val p3xat = mb * sinTheta + (ma * cosTheta + cx)
                val p3yat = md * sinTheta + (mc * cosTheta + cy)

                outputPath.cubicTo(
                    p1x * scale,
                    p1y * scale,
                    p2x * scale,
                    p2y * scale,
                    p3xat * scale,
                    p3yat * scale
                )

                // Recorded without scale, unlike the outputPath call above.
                segments.add(
                    PathSegment(
                        1,
                        arrayOf(
                            PathPoint(p1x, p1y), PathPoint(p2x, p2y),
                            PathPoint(p3xat, p3yat)
                        )
                    )
                )
            }
        }
    }

    /**
     * Leaves lastControlX/Y unchanged; quadTo and smoothQuadTo set it before calling here.
     */
    @JvmStatic
    fun cubicTo(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        x: Float,
        y: Float
    ) {
        if (!started) {
            startX = currentX
            startY = currentY
            started = true
        }
        this.currentX = x
        this.currentY = y

        outputPath.cubicTo(
            x1 * scale,
            y1 * scale,
            x2 * scale,
            y2 * scale,
            x * scale,
            y * scale
        )

        segments.add(
            PathSegment(
                1,
                arrayOf(PathPoint(x1, y1), PathPoint(x2, y2), PathPoint(x, y))
            )
        )
    }

    /**
     * Stores the SDK version under the key of every feature whose classes appear in the stack
     * trace of [throwable], then reports those features.
     */
    @JvmStatic
    fun recordFeatureUsage(throwable: Throwable?) {
        // Unknown serves as the no-match marker for each stack frame.
        val debugFeature = FeatureManager.Feature.Unknown
        if (!debugEnabled || throwable == null) {
            return
        }
        // A set, so a feature seen in several frames is reported once.
        val features: MutableSet<String> = HashSet()
        for (className in throwable.stackTrace.map { it.className }) {
            // The shared mapping is filled under FeatureManager.lock only while it is empty, so
            // the prefixes are installed once and reused.
            val mapping = synchronized(FeatureManager.lock) {
                val featureMapping = FeatureManager.featureMapping
                if (featureMapping.isEmpty()) {
                    featureMapping[FeatureManager.Feature.AAM] = arrayOf("com.facebook.appevents.aam.")
                    featureMapping[FeatureManager.Feature.CodelessEvents] =
                        arrayOf("com.facebook.appevents.codeless.")
                    featureMapping[FeatureManager.Feature.ErrorReport] =
                        arrayOf("com.facebook.internal.instrument.errorreport.")
                    featureMapping[FeatureManager.Feature.AnrReport] =
                        arrayOf("com.facebook.internal.instrument.anrreport.")
                    featureMapping[FeatureManager.Feature.PrivacyProtection] =
                        arrayOf("com.facebook.appevents.ml.")
                    featureMapping[FeatureManager.Feature.SuggestedEvents] =
                        arrayOf("com.facebook.appevents.suggestedevents.")
                    featureMapping[FeatureManager.Feature.RestrictiveDataFiltering] =
                        arrayOf("com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager")
                    featureMapping[FeatureManager.Feature.IntelligentIntegrity] =
                        arrayOf("com.facebook.appevents.integrity.IntegrityManager")
                    featureMapping[FeatureManager.Feature.EventDeactivation] =
                        arrayOf("com.facebook.appevents.eventdeactivation.")
                    featureMapping[FeatureManager.Feature.OnDeviceEventProcessing] =
                        arrayOf("com.facebook.appevents.ondeviceprocessing.")
                    featureMapping[FeatureManager.Feature.IapLogging] = arrayOf("com.facebook.appevents.iap.")
                    featureMapping[FeatureManager.Feature.Monitoring] =
                        arrayOf("com.facebook.internal.logging.monitor")
                }
                featureMapping
            }
            // First feature with a class name prefix matching this frame
            var feature = debugFeature
            // The first entry in the map's iteration order whose case-sensitive package prefix
            // matches the frame's class name wins.
            for ((key, prefixes) in mapping) {
                if (prefixes.any { className.startsWith(it, false) }) {
                    feature = key
                    break
                }
            }
            if (feature != debugFeature) {
                // Stores a fixed version string under the feature's key in a private preferences
                // file; apply() writes it asynchronously.
                FacebookSdk.getApplicationContext()
                    .getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", Context.MODE_PRIVATE)
                    .edit().putString(feature.toKey(), "12.3.0").apply()
                features.add(feature.toString())
            }
        }
        // A report is saved only when auto logging is on and at least one frame matched.
        if (SdkSettings.isAutoLogEnabled() && features.isNotEmpty()) {
            val report = FeatureReportTask(JSONArray(features))
            report.save()
        }
    }

    /**
     * Draws a straight line and moves both the pen and the last control point to the target.
     */
    @JvmStatic
    fun lineTo(x: Float, y: Float) {
        if (!started) {
            startX = currentX
            startY = currentY
            started = true
        }
        currentX = x
        lastControlX = x
        currentY = y
        lastControlY = y

        outputPath.lineTo(x * scale, y * scale)
        segments.add(PathSegment(4, arrayOf(PathPoint(x, y))))
    }

    /**
     * Starts a new subpath by moving the pen, start point and last control point together; started
     * is left unchanged.
     */
    @JvmStatic
    fun moveTo(x: Float, y: Float) {
        currentX = x
        lastControlX = x
        startX = x
        currentY = y
        lastControlY = y
        startY = y

        outputPath.moveTo(x * scale, y * scale)
        segments.add(PathSegment(3, arrayOf(PathPoint(x, y))))
    }

    /**
     * Reads exactly one '0' or '1', so packed flags such as "11" come back as two calls; an
     * optional comma and trailing whitespace are consumed, and any other character throws Error.
     */
    @JvmStatic
    fun parseFlag(): Boolean {
        skipWhitespace()
        val ch = pathData[pos]
        if (ch == '0' || ch == '1') {
            pos++
        } else {
            throw Error(
                String.format(
                    "Unexpected flag '%c' (i=%d, s=%s)",
                    ch,
                    pos,
                    pathData
                )
            )
        }

        if (pos < length && pathData[pos] == ',') {
            pos++
        }
        skipWhitespace()
        return ch == '1'
    }

    /**
     * Reads an optional sign, digits, an optional fraction and an optional exponent, then skips
     * whitespace and one comma; e.g. "-1.5e2,3" returns −150 and leaves pos on '3'.
     */
    @JvmStatic
    fun parseNumber(): Float {
        // Error is java.lang.Error, not an Exception, so ordinary catch(Exception) blocks do not
        // catch it.
        if (pos == length) {
            throw Error(String.format("Unexpected end (s=%s)", pathData))
        }

        skipWhitespace()
        val start = pos
        if (start == length) {
            throw Error(String.format("Unexpected end (s=%s)", pathData))
        }
        var ch = pathData[pos]

        // Inital '-' or '+'
        if (ch == '-' || ch == '+') {
            pos++
            ch = pathData[pos]
        }

        // Integer part
        if (ch in '0'..'9') {
            // A second '.' ends the number, so "0.5.5" is read as 0.5 and then .5 on the next
            // call.
            skipDigits()
            if (pos < length) {
                ch = pathData[pos]
            }
        } else if (ch != '.') {
            // A leading character that is neither a digit nor '.' is rejected here.
            throw Error(
                String.format(
                    "Invalid number formating character '%c' (i=%d, s=%s)", ch, pos, pathData
                )
            )
        }

        // Decimal part
        if (ch == '.') {
            pos++
            skipDigits()
            if (pos < length) {
                ch = pathData[pos]
            }
        }

        // Exponent
        if (ch == 'e' || ch == 'E') {
            // An 'e' at the very end, or one followed by 'm' or 'x', stays unread and ends the
            // number.
            val next = pos + 1
            if (next < length) {
                val next2 = pathData[next]
                if (next2 == 'm' || next2 == 'x') {
                    // "em" or "ex" unit, not an exponent
                } else {
                    pos++
                    val e = pathData[pos]
                    if (e == '+' || e == '-') {
                        pos++
                        skipDigits()
                    } else {
                        if (e !in '0'..'9') {
                            throw Error(
                                String.format(
                                    "Invalid number formating character '%c' (i=%d, s=%s)",
                                    e,
                                    pos,
                                    pathData
                                )
                            )
                        }
                        skipDigits()
                    }
                }
            }
        }

        val number = pathData.substring(start, pos)
        val numberValue = number.toFloat()
        // Values that overflow Float, such as "1e99", become Infinity and are rejected.
        if (numberValue.isInfinite() || numberValue.isNaN()) {
            throw Error(
                String.format(
                    "Invalid number '%s' (start=%d, i=%d, s=%s)",
                    number,
                    start,
                    pos,
                    pathData
                )
            )
        }

        skipWhitespace()
        if (pos < length && pathData[pos] == ',') {
            pos++
        }
        return numberValue
    }

    /**
     * Raises a quadratic curve to a cubic: each cubic control point is one third of the way from
     * an end toward the quadratic control point. E.g. from (0,0) with control (3,3) to (6,0), the
     * cubic controls are (2,2) and (4,2).
     */
    @JvmStatic
    fun quadTo(c: Float, d: Float, e: Float, f: Float) {
        lastControlX = c
        lastControlY = d
        val path1Factor = 2 * c
        val path2Factor = 2 * d

        cubicTo(
            (currentX + path1Factor) / 3.0f,
            (currentY + path2Factor) / 3.0f,
            (e + path1Factor) / 3.0f,
            (f + path2Factor) / 3.0f,
            e,
            f
        )
    }

    /**
     * Stops at length or the first non-digit; it never throws.
     */
    @JvmStatic
    fun skipDigits() {
        while (pos < length && Character.isDigit(
                pathData[pos]
            )
        ) {
            pos++
        }
    }

    /**
     * Stops at length or the first non-whitespace character.
     */
    @JvmStatic
    fun skipWhitespace() {
        while (pos < length && Character.isWhitespace(pathData[pos])) {
            pos++
        }
    }

    /**
     * Draws a cubic whose first control mirrors lastControl around the current point, e.g. current
     * (2,2) and last control (1,1) give (3,3); (x2, y2) becomes the new last control.
     */
    @JvmStatic
    fun smoothQuadTo(x2: Float, y2: Float, x: Float, y: Float) {
        // The first control point mirrors the previous control point around the current point
        val x1 = currentX * 2 - lastControlX
        val y1 = currentY * 2 - lastControlY
        lastControlX = x2
        lastControlY = y2
        cubicTo(x1, y1, x2, y2, x, y)
    }

    /**
     * Throws for the first null argument only, with its position in the message.
     */
    @JvmStatic
    fun requireNonNull(vararg objects: Any?) {
        for (i in objects.indices) {
            if (objects[i] == null) {
                throw NullPointerException("at index $i")
            }
        }
    }

    /**
     * Delegates to the remote config instance's current value.
     */
    override fun getSettings(): Any? {
        return RemoteConfig.instance.get().value()
    }
}
