package trigger.evaluator

import entities.EventNode
import entities.TriggerEvent
import model.SdkInstance
import org.json.JSONObject

/** Builds a campaign's path from its trigger and marks its nodes as events match them. */
class PathBuilder(private val sdkInstance: SdkInstance) {
    private val tag = "TriggerEvaluator_1.2.0_PathBuilder"

    /** One primary node, followed by the secondary events (has-not-executed steps among them). */
    fun buildPath(trigger: JSONObject): List<EventNode> {
        sdkInstance.logger.log { "$tag buildPath() : $trigger" }
        val nextNodes = TriggerParser.parseSecondaryEvents(trigger).map { TriggerParser.parseNode(it, emptyList()) }
        return listOf(TriggerParser.parseNode(trigger.getJSONObject("primary_condition"), nextNodes))
    }

    fun resetNodes(nodes: List<EventNode>) {
        for (node in nodes) {
            node.isMatched = false
            resetNodes(node.nextNodes)
        }
    }

    fun markPrimaryNode(path: List<EventNode>, event: TriggerEvent) {
        markPrimaryNodeIfMatched(path, event)
    }

    fun markPrimaryNodeIfMatched(path: List<EventNode>, event: TriggerEvent): Boolean {
        var marked = false
        for (node in path) {
            if (isMatching(node, event)) {
                node.isMatched = true
                marked = true
            }
        }
        return marked
    }

    /** Marks the unmatched steps after a matched primary node that the event matches. */
    fun markSecondaryNodeIfMatched(path: List<EventNode>, event: TriggerEvent): Boolean {
        var marked = false
        for (node in path.filter { it.isMatched }) {
            for (next in node.nextNodes) {
                if (!next.isMatched && isMatching(next, event)) {
                    next.isMatched = true
                    marked = true
                }
            }
        }
        return marked
    }

    fun hasNotExecutedNodeInPath(path: List<EventNode>): Boolean =
        path.any { node -> node.nextNodes.any { it.hasNotExecuted } }

    /** Same name, and every condition attribute present with an equal value (numbers by value). */
    private fun isMatching(node: EventNode, event: TriggerEvent): Boolean =
        node.eventName == event.name && node.attributes.keys().asSequence().all { key ->
            val expected = node.attributes.get(key)
            val actual = event.attributes.opt(key)
            if (expected is Number && actual is Number) expected.toDouble() == actual.toDouble()
            else expected.toString() == actual?.toString()
        }
}
