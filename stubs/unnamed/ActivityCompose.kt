// Stand-in for AndroidX activity-compose result launchers: no activity is started; a launcher keeps
// what it was asked to launch and the callback its results go to.
package unnamed

import kotlin.jvm.functions.Function1

class ResultContract(val kind: Int)

object ResultLaunchers {
    class Launcher(val contract: ResultContract) {
        val launched = ArrayList<Any?>()
        var onResult: Function1<*, *>? = null

        fun launch(input: Any?) {
            launched += input
        }
    }

    fun rememberLauncherForActivityResult(contract: ResultContract, onResult: Function1<*, *>, composer: Composer) =
        (composer as ComposerImpl).remember { Launcher(contract) }.also { it.onResult = onResult }
}
