// Stands in for media3 internal BinarySearchSeeker timestamp converter; only the members app code calls.
package merged.media3

abstract class BinarySearchSeeker {
    interface SeekTimestampConverter {
        fun timeUsToTargetTime(timeUs: Long): Long
    }
}
