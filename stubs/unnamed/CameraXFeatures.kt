// Stand-in for CameraX's feature groups, in `unnamed`.
package unnamed

enum class CameraFeature { DYNAMIC_RANGE, FPS_RANGE, VIDEO_STABILIZATION, IMAGE_FORMAT, RECORDING_QUALITY }
