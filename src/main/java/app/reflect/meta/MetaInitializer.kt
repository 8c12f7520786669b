package app.reflect.meta

import flows.Flows

/**
 * A lazy initializer that computes its value from the owning [model].
 *
 * @property model the descriptor the value is computed from.
 */
public class MetaInitializer(
    val model: DescriptorImpl
) : () -> Any? {
    override fun invoke(): Any? = Flows.compute(model, model.parameters)
}
