/*
 * Three creation states; tests expect markCreated to move a cell from PENDING to CREATED.
 */
package compat

enum class CreationState { PENDING, CREATING, CREATED }
