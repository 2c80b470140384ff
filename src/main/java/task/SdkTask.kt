package task

/** A named unit of work for the instance's task handler. */
class SdkTask(val name: String, val isFenlaVelTask: Boolean, val function: () -> Unit)
