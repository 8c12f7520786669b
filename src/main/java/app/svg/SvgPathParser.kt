package app.svg

import android.graphics.Path
import android.graphics.PointF
import java.io.Serializable
import java.util.HashMap
import java.util.StringTokenizer

/**
 * Parse Svg PathData string in d Attribute
 */
class SvgPathParser {
    val pathData: Serializable
    var cachedPath: Any? = null


    /**
     * Commas become spaces so that "10,20" is later split by the space-only argument tokenizer,
     * just like "10 20".
     */
    constructor(pathData: String) {
        // Replace ',' separators with spaces
        this.pathData = if (pathData.contains(",")) pathData.replace(",", " ") else pathData
    }

    /**
     * empty constructor
     */
    constructor() {
        this.pathData = HashMap<Any?, Any?>()
        this.cachedPath = Path()
    }

    /**
     * Fill the specified Path with the path data
     */
    fun fillPath(toPath: Path) {
        // After the first fill, later calls copy the cached Path instead of tokenizing the data
        // again.
        if (cachedPath != null) {
            toPath.set(cachedPath as Path)
            return
        }

        // Generate path from tokens
        val internalPath = Path()
        // Command letters are delimiters returned as tokens, so "M10 20L30 40" yields "M", "10
        // 20", "L", "30 40".
        val stPath = StringTokenizer(pathData as String?, "MLHVCSQRAZmlhvcsqraz", true)
        var svgCommand = ""
        // The current point, carried from one command to the next
        val lastPoint = PointF(0f, 0f)
        while (stPath.hasMoreTokens()) {
            val token = stPath.nextToken()
            if (token.isEmpty()) continue
            // The current command is remembered and applies to the argument run that follows it.
            if ("MLHVCSQRAZmlhvcsqraz".contains(token)) {
                svgCommand = token
                // Special case with no arguments
                if (token == "Z" || token == "z") {
                    // Z takes no arguments, so it is applied at once with an empty tokenizer.
                    applyCommand(internalPath, svgCommand, StringTokenizer("", ""), lastPoint)
                }
                continue
            }
            // Each argument run triggers one applyCommand call. Numbers beyond those the command
            // reads are ignored.
            val arguments = StringTokenizer(token, " ")
            applyCommand(internalPath, svgCommand, arguments, lastPoint)
        }

        // Cache the generated path
        this.cachedPath = internalPath
        toPath.set(internalPath)
    }

    companion object {
        /**
         * Applies a single path command with its numeric arguments to the path.
         */
        @JvmStatic
        fun applyCommand(path: Path?, command: String?, arguments: StringTokenizer, lastPoint: PointF = PointF(0f, 0f)) {
            // Up to 6 numeric arguments
            val values = FloatArray(6)
            var argIndex = 0
            try {
                while (arguments.hasMoreTokens()) {
                    val str = arguments.nextToken()
                    if (str.isEmpty()) continue
                    if (argIndex == 0) {
                        values[0] = str.toFloat()
                    }
                    if (argIndex == 1) {
                        values[1] = str.toFloat()
                    }
                    if (argIndex == 2) {
                        values[2] = str.toFloat()
                    }
                    if (argIndex == 3) {
                        values[3] = str.toFloat()
                    }
                    if (argIndex == 4) {
                        values[4] = str.toFloat()
                    }
                    if (argIndex == 5) {
                        values[5] = str.toFloat()
                    }
                    argIndex += 1
                }
            } catch (e: Exception) {
                // Ignore malformed numbers and keep the values parsed so far
            }
            // lastPoint is the current point: H and V keep its other coordinate, and each command
            // moves it to its end point.
            // Apply first arguments
            if (command == "M") {
                path!!.moveTo(values[0], values[1])
                lastPoint.set(values[0], values[1])
            } else if (command == "m") {
                path!!.rMoveTo(values[0], values[1])
                lastPoint.offset(values[0], values[1])
            }

            // Line to
            if (command == "L") {
                path!!.lineTo(values[0], values[1])
                lastPoint.set(values[0], values[1])
            } else if (command == "l") {
                path!!.rLineTo(values[0], values[1])
                lastPoint.offset(values[0], values[1])
            }

            // Cubic bezier
            if (command == "C") {
                path!!.cubicTo(values[0], values[1], values[2], values[3], values[4], values[5])
                lastPoint.set(values[4], values[5])
            } else if (command == "c") {
                path!!.rCubicTo(values[0], values[1], values[2], values[3], values[4], values[5])
                lastPoint.offset(values[4], values[5])
            }

            // Quadratic bezier
            if (command == "Q") {
                path!!.quadTo(values[0], values[1], values[2], values[3])
                lastPoint.set(values[2], values[3])
            } else if (command == "q") {
                path!!.rQuadTo(values[0], values[1], values[2], values[3])
                lastPoint.offset(values[2], values[3])
            }
            if (command == "H") {
                path!!.lineTo(values[0], lastPoint.y)
                lastPoint.x = values[0]
            } else if (command == "h") {
                path!!.rLineTo(values[0], 0f)
                lastPoint.x += values[0]
            }
            if (command == "V") {
                path!!.lineTo(lastPoint.x, values[0])
                lastPoint.y = values[0]
            } else if (command == "v") {
                path!!.rLineTo(0f, values[0])
                lastPoint.y += values[0]
            }

            // Close
            if (command == "Z" || command == "z") {
                path!!.close()
            }
        }
    }
}
