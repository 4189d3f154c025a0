// Stand-in for a renderer type of a UI engine's Android embedding, which is not served here.
package io.flutter.embedding.engine.renderer

interface j_2
