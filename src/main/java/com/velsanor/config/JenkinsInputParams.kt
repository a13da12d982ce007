/*
 * Compile-time constants that select the production environment; because they are const, they are
 * inlined at each use site.
 */
package com.velsanor.config

object JenkinsInputParams {

    const val useProduction = true
    const val environment = "prod"
}
