/*
 * Stacks spaces; getCurrent pops and returns the newest one, or null when empty.
 */
package com.calmevel.morecore.global

import com.calmevel.morecore.model.Space
import java.util.Stack

object GlobalTask {
    private val task = Stack<Space>()

    fun put(space: Space){
        task.add(space)
        println(task.size)
    }

    fun remove(){
        // Throws EmptyStackException when nothing was put.
        task.pop()
        println(task.size)
    }

    fun getCurrent()=if (task.isNotEmpty()){
        val space = task[task.size - 1]
        remove()
        space
    }else null
}
