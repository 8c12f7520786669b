/*
 * Pairs an image url with a watermark that callers may omit. Data-class equality compares both
 * values.
 */
package image

data class ImageItem(val url: String, val watermark: String = "")
